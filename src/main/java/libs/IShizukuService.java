package libs;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The Shizuku server as the app sees it; ShizukuServiceProxy makes the calls over its binder.
 */
public interface IShizukuService extends IInterface {
    /** Adds the user service the options name, or removes it when they carry the remove flag. */
    int attachUserService(ShizukuApplication application, Bundle options) throws RemoteException;

    int attachApplication(ShizukuApplication application, Bundle options) throws RemoteException;

    void exit() throws RemoteException;

    boolean isRunning() throws RemoteException;

    RemoteFileProvider newProcess(String[] cmd) throws RemoteException;

    /** Whether the user granted this app the Shizuku permission. */
    default boolean checkSelfPermission() throws RemoteException {
        return AppUtils4.appContext.checkSelfPermission(ShizukuClient.PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }
}

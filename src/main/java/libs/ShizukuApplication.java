package libs;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One user service as bound through Shizuku, and the binder the server calls back on: code 1
 * hands over the service's binder, code 2 says it died. Both are passed on to every connection
 * on the main thread.
 */
public final class ShizukuApplication extends Binder implements IInterface {
    public static final String DESCRIPTOR = "moe.shizuku.server.IShizukuServiceConnection";
    public final ComponentName componentName;
    public final Set<ServiceConnection> connections = new LinkedHashSet<>();

    public ShizukuApplication(ConnectionInfo info) {
        this.componentName = (ComponentName) info.target;
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    protected final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == 1) {
            data.enforceInterface(DESCRIPTOR);
            IBinder service = data.readStrongBinder();
            ThreadUtils.getHandler().post(new DispatchTask(this, service, (byte) 20));
            return true;
        }
        if (code == 2) {
            data.enforceInterface(DESCRIPTOR);
            ThreadUtils.getHandler().post(new ActionRunnable2(this, (byte) 20));
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }
}

/*
 * Binder base for a RemoteFileProvider, whose asInterface turns an IBinder into a usable provider.
 */
package libs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class RemoteProcessStub extends Binder implements RemoteFileProvider {

    public static RemoteFileProvider asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("moe.shizuku.server.IRemoteProcess");
        // An in-process binder returns its own provider, and a remote one is wrapped in a
        // RemoteProcessProxy. A null binder gives null.
        if (queryLocalInterface != null && queryLocalInterface instanceof RemoteFileProvider) {
            return (RemoteFileProvider) queryLocalInterface;
        }
        return new RemoteProcessProxy(iBinder);
    }
}

/*
 * Receives progress calls through a Binder: onTransact decodes transaction 1 into a long, hands it
 * to the wrapped listener and writes back its boolean answer, while asInterface gives callers
 * either the local object or a proxy.
 */
package libs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class ProgressListenerStub extends Binder implements ProgressCallback {
    public final ProgressCallback2 listener;

    public ProgressListenerStub(ProgressCallback2 listener) {
        this.listener = listener;
        attachInterface(this, "moe.shizuku.api.IProgressListener");
    }

    public static ProgressCallback asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("moe.shizuku.api.IProgressListener");
        // A local object of the right type is returned as is; anything else, including a remote
        // binder, is wrapped in ProgressListenerProxy.
        return (queryLocalInterface == null || !(queryLocalInterface instanceof ProgressCallback)) ? new ProgressListenerProxy(iBinder) : (ProgressCallback) queryLocalInterface;
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onProgress(long j) {
        return this.listener.onProgress(j);
    }

    @Override
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // Only user transaction codes from 1 to 16777215 check the descriptor; other codes go
        // straight to Binder.
        if (i >= 1 && i <= 16777215) {
            parcel.enforceInterface("moe.shizuku.api.IProgressListener");
        }
        if (i != 1) {
            return super.onTransact(i, parcel, parcel2, i2);
        }
        boolean onProgress = this.listener.onProgress(parcel.readLong());
        parcel2.writeNoException();
        // The reply carries the no-exception marker, then 1 for true or 0 for false.
        parcel2.writeInt(onProgress ? 1 : 0);
        return true;
    }
}

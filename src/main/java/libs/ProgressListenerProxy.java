package libs;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the progress listener that lives in another process: code 1 carries the
 * progress, and the int in the reply is the listener's answer. ProgressListenerStub reads it.
 */
public final class ProgressListenerProxy implements ProgressCallback {
    public final IBinder binder;

    public ProgressListenerProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    @Override
    public final boolean onProgress(long progress) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("moe.shizuku.api.IProgressListener");
            data.writeLong(progress);
            this.binder.transact(1, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}

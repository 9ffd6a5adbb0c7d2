/*
 * Client-side Binder proxy that sends one ParcelableRecord to a remote file filter and returns its
 * boolean answer.
 */
package libs;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class FileFilterProxy implements RemoteRequestHandler {
    public final IBinder binder;

    public FileFilterProxy(IBinder iBinder) {
        this.binder = iBinder;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    @Override
    public final boolean dispatch(ParcelableRecord parcelableRecord) throws RemoteException {
        // Both parcels come from the pool and are recycled in the finally block, even when the
        // call throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("moe.shizuku.api.IFileFilter");
            // The 1 is the presence marker AIDL writes before a non-null parcelable.
            data.writeInt(1);
            parcelableRecord.writeToParcel(data, 0);
            this.binder.transact(1, data, reply, 0);
            // Rethrows an exception raised on the remote side; otherwise a non-zero int means
            // true.
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}

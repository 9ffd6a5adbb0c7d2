/*
 * Client-side proxy that turns each interface call into an Android Binder transaction on the
 * wrapped remote binder. Every method obtains a request and a reply Parcel, writes the interface
 * token and its arguments, and transacts with a fixed code. It then rethrows any exception the
 * remote side reported and reads the result. Both parcels go back to the pool in a finally block
 * whatever the outcome.
 */
package libs;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ShizukuServiceProxy implements IShizukuService {

    /**
     * Remote end of every transaction; asBinder returns it unchanged.
     */
    public final IBinder binder;

    public ShizukuServiceProxy(final IBinder remote) {
        this.binder = remote;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    @Override
    public final int attachUserService(final ShizukuApplication application, final android.os.Bundle options) throws RemoteException {
        final Parcel obtain = Parcel.obtain();
        final Parcel obtain2 = Parcel.obtain();
        try {
            // The token must match the descriptor the remote stub checks, or the stub refuses the
            // call.
            obtain.writeInterfaceToken("moe.shizuku.server.IShizukuService");
            obtain.writeStrongInterface(application);
            // A 1 before the Bundle marks it as present in the usual AIDL layout, so the receiver
            // unparcels it next.
            obtain.writeInt(1);
            options.writeToParcel(obtain, 0);
            this.binder.transact(13, obtain, obtain2, 0);
            // readException must come before readInt because it consumes the reply header and
            // throws any exception the remote side sent.
            obtain2.readException();
            return obtain2.readInt();
        } finally {
            // Recycled in finally so the pooled parcels return even when the transaction or
            // readException throws.
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public final int attachApplication(final ShizukuApplication application, final android.os.Bundle options) throws RemoteException {
        final Parcel obtain = Parcel.obtain();
        final Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("moe.shizuku.server.IShizukuService");
            obtain.writeStrongInterface(application);
            obtain.writeInt(1);
            options.writeToParcel(obtain, 0);
            this.binder.transact(12, obtain, obtain2, 0);
            obtain2.readException();
            return obtain2.readInt();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public final void exit() throws RemoteException {
        final Parcel obtain = Parcel.obtain();
        final Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("moe.shizuku.server.IShizukuService");
            obtain.writeInt(2);
            this.binder.transact(15, obtain, obtain2, 0);
            obtain2.readException();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public final boolean isRunning() throws RemoteException {
        final Parcel obtain = Parcel.obtain();
        final Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("moe.shizuku.server.IShizukuService");
            this.binder.transact(16, obtain, obtain2, 0);
            obtain2.readException();
            // The remote boolean arrives as an int, and any nonzero value counts as true.
            return obtain2.readInt() != 0;
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    // Environment and working directory are always sent as null.
    @Override
    public final RemoteFileProvider newProcess(final java.lang.String[] cmd) throws RemoteException {
        final Parcel obtain = Parcel.obtain();
        final Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("moe.shizuku.server.IShizukuService");
            obtain.writeStringArray(cmd);
            obtain.writeStringArray(null);
            obtain.writeString(null);
            this.binder.transact(8, obtain, obtain2, 0);
            obtain2.readException();
            // The returned binder is wrapped as a process interface through RemoteProcessStub.
            return RemoteProcessStub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }
}

/*
 * Client-side Binder proxy for IUserService. Each call obtains a request Parcel and a reply
 * Parcel, writes the interface token and its arguments in a fixed order, sends them with
 * binder.transact under a per-method code, and reads the reply. The remote side decodes by
 * position, so the write order and the codes must match it exactly. Every reply first goes through
 * readException, which rethrows a failure reported by the remote side. Several calls then read a
 * flag int and, when it is nonzero, fill the caller's ParcelState from the rest of the reply. Both
 * parcels are recycled in finally, so neither may be used after a call returns.
 */
package libs;

import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public final class UserServiceProxy implements libs.IUserService {
    /**
     * The remote object every transaction is sent to; asBinder hands it back unchanged.
     */
    public final IBinder binder;

    public UserServiceProxy(IBinder iBinder) {
        this.binder = iBinder;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    @Override
    public final boolean exists(java.lang.String path) throws RemoteException {
        // Sends path under code 7, and the reply's int becomes the result, with nonzero meaning
        // true. Transact flags of 0 make each call wait for the reply.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("moe.shizuku.api.IUserService");
            data.writeString(path);
            binder.transact(7, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Sends path and argument under code 8, then reads a ParcelableRecord. When the next int is
     * nonzero, state is filled from the remaining reply data, so the record must be read first.
     * state itself is never written to the request.
     */
    @Override // libs.IUserService
    public final ParcelableRecord startProcess(java.lang.String path, java.lang.String argument, ParcelState state) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("moe.shizuku.api.IUserService");
            data.writeString(path);
            data.writeString(argument);
            binder.transact(8, data, reply, 0);
            reply.readException();
            ParcelableRecord record = (ParcelableRecord) AbstractBase.readTypedObject(reply, ParcelableRecord.CREATOR);
            if (reply.readInt() != 0) {
                state.readFromParcel(reply);
            }
            return record;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Same reply layout as startProcess, with only path sent, under code 5.
     */
    @Override // libs.IUserService
    public final ParcelableRecord executeCurrent(java.lang.String path, ParcelState state) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("moe.shizuku.api.IUserService");
            data.writeString(path);
            binder.transact(5, data, reply, 0);
            reply.readException();
            ParcelableRecord record = (ParcelableRecord) AbstractBase.readTypedObject(reply, ParcelableRecord.CREATOR);
            if (reply.readInt() != 0) {
                state.readFromParcel(reply);
            }
            return record;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Same layout as exists, under code 6.
     */
    @Override
    public final boolean removeFile(java.lang.String path) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("moe.shizuku.api.IUserService");
            data.writeString(path);
            binder.transact(6, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Same request and reply layout as startProcess, under code 10.
     */
    @Override
    public final ParcelableRecord openSession(java.lang.String path, java.lang.String argument, ParcelState state) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("moe.shizuku.api.IUserService");
            data.writeString(path);
            data.writeString(argument);
            binder.transact(10, data, reply, 0);
            reply.readException();
            ParcelableRecord record = (ParcelableRecord) AbstractBase.readTypedObject(reply, ParcelableRecord.CREATOR);
            if (reply.readInt() != 0) {
                state.readFromParcel(reply);
            }
            return record;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Writes path before the long, although the long is the first parameter. The
     * ParcelFileDescriptor read from the reply under code 13 belongs to the caller once returned.
     */
    @Override
    public final ParcelFileDescriptor openFd(long getFileDescriptor, java.lang.String path) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("moe.shizuku.api.IUserService");
            data.writeString(path);
            data.writeLong(getFileDescriptor);
            binder.transact(13, data, reply, 0);
            reply.readException();
            return (ParcelFileDescriptor) AbstractBase.readTypedObject(reply, ParcelFileDescriptor.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Sends only path, under code 4; the reply is read as in startProcess.
     */
    @Override
    public final ParcelableRecord lookupEntry(java.lang.String path, ParcelState state) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("moe.shizuku.api.IUserService");
            data.writeString(path);
            binder.transact(4, data, reply, 0);
            reply.readException();
            ParcelableRecord record = (ParcelableRecord) AbstractBase.readTypedObject(reply, ParcelableRecord.CREATOR);
            if (reply.readInt() != 0) {
                state.readFromParcel(reply);
            }
            return record;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * The request is path, an int 0, then length, under code 16; the reply's int is the boolean
     * result.
     */
    @Override
    public final boolean setTimestamp(long length, java.lang.String path) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("moe.shizuku.api.IUserService");
            data.writeString(path);
            data.writeInt(0);
            data.writeLong(length);
            binder.transact(16, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Writes path, then handler as a strong binder so the remote side can call back into it, then
     * an int 0, under code 15. No value is returned, and state is filled only when the reply's int
     * is nonzero.
     */
    @Override
    public final void registerCallback(java.lang.String path, RemoteRequestHandler handler, ParcelState state, boolean flag) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("moe.shizuku.api.IUserService");
            data.writeString(path);
            data.writeStrongInterface(handler);
            data.writeInt(0);
            binder.transact(15, data, reply, 0);
            reply.readException();
            if (reply.readInt() != 0) {
                state.readFromParcel(reply);
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Request order is path, argument, an int 0, then the callback binder, under code 17; the
     * reply is read as in startProcess.
     */
    @Override
    public final ParcelableRecord createSession(java.lang.String path, java.lang.String argument, boolean flag, ProgressCallback callback, ParcelState state) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("moe.shizuku.api.IUserService");
            data.writeString(path);
            data.writeString(argument);
            data.writeInt(0);
            data.writeStrongInterface(callback);
            binder.transact(17, data, reply, 0);
            reply.readException();
            ParcelableRecord record = (ParcelableRecord) AbstractBase.readTypedObject(reply, ParcelableRecord.CREATOR);
            if (reply.readInt() != 0) {
                state.readFromParcel(reply);
            }
            return record;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Writes flag as 1 or 0 before mode, under code 14, and returns a ParcelFileDescriptor as
     * openFd does.
     */
    @Override
    public final ParcelFileDescriptor openFile(java.lang.String path, int mode, boolean flag) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("moe.shizuku.api.IUserService");
            data.writeString(path);
            data.writeInt(flag ? 1 : 0);
            data.writeInt(mode);
            binder.transact(14, data, reply, 0);
            reply.readException();
            return (ParcelFileDescriptor) AbstractBase.readTypedObject(reply, ParcelFileDescriptor.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Sends path and argument under code 18; the reply is read as in startProcess.
     */
    @Override
    public final ParcelableRecord queryInfo(java.lang.String path, java.lang.String argument, ParcelState state) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("moe.shizuku.api.IUserService");
            data.writeString(path);
            data.writeString(argument);
            binder.transact(18, data, reply, 0);
            reply.readException();
            ParcelableRecord record = (ParcelableRecord) AbstractBase.readTypedObject(reply, ParcelableRecord.CREATOR);
            if (reply.readInt() != 0) {
                state.readFromParcel(reply);
            }
            return record;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Under code 9 the reply carries a string, which is read before the state flag, followed by
     * the optional state.
     */
    @Override
    public final java.lang.String resolvePath(java.lang.String command, java.lang.String workingDir, libs.ParcelState stateHolder) throws android.os.RemoteException {
        android.os.Parcel mData = android.os.Parcel.obtain();
        android.os.Parcel mReply = android.os.Parcel.obtain();
        java.lang.String result;
        try {
            mData.writeInterfaceToken("moe.shizuku.api.IUserService");
            mData.writeString(command);
            mData.writeString(workingDir);
            this.binder.transact(9, mData, mReply, 0);
            mReply.readException();
            result = mReply.readString();
            if ((mReply.readInt() != 0)) {
                stateHolder.readFromParcel(mReply);
            }
        }
        finally {
            mReply.recycle();
            mData.recycle();
        }
        return result;
    }
}

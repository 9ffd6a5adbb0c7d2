package libs;

import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * Client side of a process that the Shizuku server started (IShizukuService.newProcess). Each call
 * writes the interface token and makes a blocking transact; codes 1 to 3 hand back the process's
 * stdin, stdout and stderr, 4 waits for it to end, 5 is its exit value and 6 kills it.
 */
public final class RemoteProcessProxy implements RemoteFileProvider {
    public static final String DESCRIPTOR = "moe.shizuku.server.IRemoteProcess";
    public final IBinder binder;

    public RemoteProcessProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    private Parcel call(int code) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            this.binder.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    private ParcelFileDescriptor readFd(int code) throws RemoteException {
        Parcel reply = call(code);
        try {
            return (ParcelFileDescriptor) AbstractBase.readTypedObject(reply, ParcelFileDescriptor.CREATOR);
        } finally {
            reply.recycle();
        }
    }

    private int readInt(int code) throws RemoteException {
        Parcel reply = call(code);
        try {
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    /** The process's stdin. */
    @Override
    public final ParcelFileDescriptor getWriteFd() throws RemoteException {
        return readFd(1);
    }

    /** The process's stdout. */
    @Override
    public final ParcelFileDescriptor getReadFd() throws RemoteException {
        return readFd(2);
    }

    /** The process's stderr. */
    @Override
    public final ParcelFileDescriptor getStatusFd() throws RemoteException {
        return readFd(3);
    }

    /** Waits for the process to end; its exit value. */
    @Override
    public final int getVersion() throws RemoteException {
        return readInt(4);
    }

    /** The exit value of the ended process. */
    @Override
    public final int getPid() throws RemoteException {
        return readInt(5);
    }

    @Override
    public final void destroy() throws RemoteException {
        call(6).recycle();
    }
}

/*
 * Binder interface to a remote process that hands out read, write and status file descriptors,
 * reports its version and process id, and exposes destroy; every call can throw RemoteException.
 */
package libs;

import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public interface RemoteFileProvider extends IInterface {
    void destroy() throws RemoteException;

    ParcelFileDescriptor getReadFd() throws RemoteException;

    ParcelFileDescriptor getStatusFd() throws RemoteException;

    ParcelFileDescriptor getWriteFd() throws RemoteException;

    int getVersion() throws RemoteException;

    int getPid() throws RemoteException;
}

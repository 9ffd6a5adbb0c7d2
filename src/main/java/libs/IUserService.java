package libs;

import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * The file operations the Shizuku user service runs with its own rights. UserServiceProxy calls
 * them over the binder and UserServiceStub answers them; entries come back as ParcelableRecord
 * and any error text in the ParcelState.
 */
public interface IUserService extends IInterface {
    String DESCRIPTOR = "moe.shizuku.api.IUserService";

    /** The entry of path. */
    ParcelableRecord lookupEntry(String path, ParcelState state) throws RemoteException;

    /** Makes the folder path with its parents; its entry. */
    ParcelableRecord executeCurrent(String path, ParcelState state) throws RemoteException;

    /** Deletes path, a folder with everything below it. */
    boolean removeFile(String path) throws RemoteException;

    boolean exists(String path) throws RemoteException;

    /** Makes the symbolic link path that points at argument; the link's entry. */
    ParcelableRecord startProcess(String path, String argument, ParcelState state) throws RemoteException;

    /** Copies the file path into the folder dir, where the app can read it; the copy's path. */
    String resolvePath(String path, String dir, ParcelState state) throws RemoteException;

    /** Moves path to argument; the moved entry. */
    ParcelableRecord openSession(String path, String argument, ParcelState state) throws RemoteException;

    /** Opens path for reading from the given offset. */
    ParcelFileDescriptor openFd(long offset, String path) throws RemoteException;

    /** Opens path with the given ParcelFileDescriptor mode, appending when flag is set. */
    ParcelFileDescriptor openFile(String path, int mode, boolean flag) throws RemoteException;

    /** Hands each child of the folder path to handler until it answers true. */
    void registerCallback(String path, RemoteRequestHandler handler, ParcelState state, boolean flag) throws RemoteException;

    /** Sets the modification time of path, in milliseconds. */
    boolean setTimestamp(long time, String path) throws RemoteException;

    /** Copies path to argument, reporting the bytes copied to callback; flag appends. */
    ParcelableRecord createSession(String path, String argument, boolean flag, ProgressCallback callback, ParcelState state) throws RemoteException;

    /** Copies path to argument; the copy's entry. */
    ParcelableRecord queryInfo(String path, String argument, ParcelState state) throws RemoteException;
}

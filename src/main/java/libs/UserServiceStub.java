package libs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.system.Os;
import android.system.OsConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The user service that Shizuku starts in its own process (ShizukuManager names this class), so
 * the file operations here run with Shizuku's rights. onTransact reads each call in the order
 * UserServiceProxy writes it and answers in the order the proxy reads. Failures come back as a
 * null entry or false, with the error text in the ParcelState.
 */
public class UserServiceStub extends Binder implements IUserService {

    public UserServiceStub() {
        attachInterface(this, DESCRIPTOR);
    }

    /** The service behind iBinder: this object in its own process, else a proxy. */
    public static IUserService Object(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface local = iBinder.queryLocalInterface(DESCRIPTOR);
        return local instanceof IUserService ? (IUserService) local : new UserServiceProxy(iBinder);
    }

    /** Hands progress on to the client; true stops the copy, also when the client is gone. */
    public static boolean reportProgress(ProgressCallback callback, long progress) {
        if (callback == null) {
            return false;
        }
        try {
            return callback.onProgress(progress);
        } catch (Throwable th) {
            return true;
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    static ParcelableRecord toRecord(File file) {
        String link = null;
        try {
            if (!file.getCanonicalPath().equals(file.getAbsolutePath())) {
                link = Os.readlink(file.getPath());
            }
        } catch (Throwable th) {
        }
        boolean dir = file.isDirectory();
        return new ParcelableRecord(file.getName(), dir, file.lastModified(), dir ? 0 : file.length(), link, file.canRead(), file.canWrite());
    }

    static void fail(ParcelState state, String text) {
        if (state != null) {
            state.flag = false;
            state.text = text;
        }
    }

    static long copy(File src, File dst, boolean append, ProgressCallback callback) throws Exception {
        long done = 0;
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst, append)) {
            byte[] buffer = new byte[65536];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                if (reportProgress(callback, done)) {
                    throw new InterruptedException();
                }
            }
        }
        dst.setLastModified(src.lastModified());
        return done;
    }

    @Override
    public ParcelableRecord lookupEntry(String path, ParcelState state) {
        File file = new File(path);
        if (file.exists()) {
            return toRecord(file);
        }
        fail(state, "Not found > " + path);
        return null;
    }

    @Override
    public ParcelableRecord executeCurrent(String path, ParcelState state) {
        File dir = new File(path);
        if (dir.isDirectory() || dir.mkdirs()) {
            return toRecord(dir);
        }
        fail(state, "Couldn't create > " + path);
        return null;
    }

    @Override
    public boolean removeFile(String path) {
        return AbstractFileSystem.localDelete(new File(path));
    }

    @Override
    public boolean exists(String path) {
        return new File(path).exists();
    }

    @Override
    public ParcelableRecord startProcess(String path, String argument, ParcelState state) {
        try {
            Os.symlink(argument, path);
            return toRecord(new File(path));
        } catch (Throwable th) {
            fail(state, th.toString());
            return null;
        }
    }

    @Override
    public String resolvePath(String path, String dir, ParcelState state) {
        try {
            File src = new File(path);
            File dst = new File(dir, src.getName());
            copy(src, dst, false, null);
            dst.setReadable(true, false);
            return dst.getPath();
        } catch (Throwable th) {
            fail(state, th.toString());
            return null;
        }
    }

    @Override
    public ParcelableRecord openSession(String path, String argument, ParcelState state) {
        File src = new File(path);
        File dst = new File(argument);
        try {
            if (!src.renameTo(dst)) {
                if (src.isDirectory()) {
                    fail(state, "Couldn't move > " + path);
                    return null;
                }
                copy(src, dst, false, null);
                src.delete();
            }
            return toRecord(dst);
        } catch (Throwable th) {
            fail(state, th.toString());
            return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFd(long offset, String path) throws RemoteException {
        try {
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            if (offset > 0) {
                Os.lseek(pfd.getFileDescriptor(), offset, OsConstants.SEEK_SET);
            }
            return pfd;
        } catch (Throwable th) {
            return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(String path, int mode, boolean flag) {
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            return ParcelFileDescriptor.open(file, mode | (flag ? ParcelFileDescriptor.MODE_APPEND : ParcelFileDescriptor.MODE_TRUNCATE));
        } catch (Throwable th) {
            return null;
        }
    }

    @Override
    public void registerCallback(String path, RemoteRequestHandler handler, ParcelState state, boolean flag) {
        File[] children = new File(path).listFiles();
        if (children == null) {
            fail(state, "Couldn't list > " + path);
            return;
        }
        try {
            for (File child : children) {
                if (handler.dispatch(toRecord(child))) {
                    return;
                }
            }
        } catch (Throwable th) {
            fail(state, th.toString());
        }
    }

    @Override
    public boolean setTimestamp(long time, String path) {
        return new File(path).setLastModified(time);
    }

    @Override
    public ParcelableRecord createSession(String path, String argument, boolean flag, ProgressCallback callback, ParcelState state) {
        try {
            File dst = new File(argument);
            copy(new File(path), dst, flag, callback);
            return toRecord(dst);
        } catch (Throwable th) {
            fail(state, th.toString());
            return null;
        }
    }

    @Override
    public ParcelableRecord queryInfo(String path, String argument, ParcelState state) {
        return createSession(path, argument, false, null, state);
    }

    private static void writeRecord(Parcel reply, ParcelableRecord record, ParcelState state) {
        reply.writeNoException();
        if (record != null) {
            reply.writeInt(1);
            record.writeToParcel(reply, 0);
        } else {
            reply.writeInt(0);
        }
        reply.writeInt(1);
        state.writeToParcel(reply, 0);
    }

    private static void writeDescriptor(Parcel reply, ParcelFileDescriptor pfd) {
        reply.writeNoException();
        if (pfd != null) {
            reply.writeInt(1);
            pfd.writeToParcel(reply, 1);
        } else {
            reply.writeInt(0);
        }
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code < 1 || code > 16777215) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        ParcelState state = new ParcelState();
        state.flag = true;
        switch (code) {
            case 4:
                writeRecord(reply, lookupEntry(data.readString(), state), state);
                return true;
            case 5:
                writeRecord(reply, executeCurrent(data.readString(), state), state);
                return true;
            case 6:
                reply.writeNoException();
                reply.writeInt(removeFile(data.readString()) ? 1 : 0);
                return true;
            case 7:
                reply.writeNoException();
                reply.writeInt(exists(data.readString()) ? 1 : 0);
                return true;
            case 8:
                writeRecord(reply, startProcess(data.readString(), data.readString(), state), state);
                return true;
            case 9: {
                String output = resolvePath(data.readString(), data.readString(), state);
                reply.writeNoException();
                reply.writeString(output);
                reply.writeInt(1);
                state.writeToParcel(reply, 0);
                return true;
            }
            case 10:
                writeRecord(reply, openSession(data.readString(), data.readString(), state), state);
                return true;
            case 13: {
                String path = data.readString();
                writeDescriptor(reply, openFd(data.readLong(), path));
                return true;
            }
            case 14: {
                String path = data.readString();
                boolean append = data.readInt() != 0;
                writeDescriptor(reply, openFile(path, data.readInt(), append));
                return true;
            }
            case 15: {
                String path = data.readString();
                RemoteRequestHandler handler = FileFilterStub.asInterface(data.readStrongBinder());
                boolean flag = data.readInt() != 0;
                registerCallback(path, handler, state, flag);
                reply.writeNoException();
                reply.writeInt(1);
                state.writeToParcel(reply, 0);
                return true;
            }
            case 16: {
                String path = data.readString();
                data.readInt();
                boolean done = setTimestamp(data.readLong(), path);
                reply.writeNoException();
                reply.writeInt(done ? 1 : 0);
                return true;
            }
            case 17: {
                String path = data.readString();
                String argument = data.readString();
                boolean append = data.readInt() != 0;
                ProgressCallback callback = ProgressListenerStub.asInterface(data.readStrongBinder());
                writeRecord(reply, createSession(path, argument, append, callback, state), state);
                return true;
            }
            case 18:
                writeRecord(reply, queryInfo(data.readString(), data.readString(), state), state);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}

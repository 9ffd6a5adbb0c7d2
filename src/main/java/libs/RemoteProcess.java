package libs;

import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A process that the Shizuku server started (IShizukuService.newProcess), seen as a local
 * java.lang.Process: its streams are the pipes the server hands back, and waiting, the exit value
 * and destroying go to the server.
 */
public final class RemoteProcess extends Process {
    public final RemoteFileProvider remote;
    private OutputStream outputStream;
    private InputStream inputStream;
    private InputStream errorStream;

    public RemoteProcess(RemoteFileProvider remote) {
        this.remote = remote;
    }

    @Override
    public synchronized OutputStream getOutputStream() {
        if (outputStream == null) {
            try {
                outputStream = new ParcelFileDescriptor.AutoCloseOutputStream(remote.getWriteFd());
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }
        return outputStream;
    }

    @Override
    public synchronized InputStream getInputStream() {
        if (inputStream == null) {
            try {
                inputStream = new ParcelFileDescriptor.AutoCloseInputStream(remote.getReadFd());
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }
        return inputStream;
    }

    @Override
    public synchronized InputStream getErrorStream() {
        if (errorStream == null) {
            try {
                errorStream = new ParcelFileDescriptor.AutoCloseInputStream(remote.getStatusFd());
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }
        return errorStream;
    }

    @Override
    public int waitFor() throws InterruptedException {
        try {
            return remote.getVersion();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int exitValue() {
        try {
            return remote.getPid();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void destroy() {
        try {
            remote.destroy();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }
}

/*
 * Streams a file's bytes, read by RootAccess, into this InputStream over a local socket. The
 * constructor opens a server socket named from a random path under /data/local/tmp. It asks
 * RootAccess to stream the given range (skip, lim) to that name and waits for the connection.
 * Every read, skip and available call then forwards to the accepted socket's stream until close
 * clears it.
 */
package libs;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import java.io.InputStream;

public final class LocalSocketInputStream extends InputStream {

    public final java.io.File tempFile;
    public final LocalServerSocket serverSocket;
    public LocalSocket clientSocket;
    public InputStream inputStream;

    public LocalSocketInputStream(java.lang.String path, long skip, long lim, int bufferSize) throws java.io.IOException {
        // Eight characters of a random UUID make clashes between instances' socket names unlikely.
        java.lang.String id = java.util.UUID.randomUUID().toString().substring(0, 8);
        this.tempFile = new java.io.File("/data/local/tmp", "mix_in_".concat(id));
        java.lang.String socketName = tempFile.getAbsolutePath();
        this.serverSocket = new LocalServerSocket(socketName);

        try {
            if (!RootAccess.getInstance().streamOut(path, socketName, skip, lim)) {
                throw new java.io.IOException("Failed to start stream-out for " + path);
            }

            // Blocks until the streaming side connects to the socket name.
            clientSocket = serverSocket.accept();
            clientSocket.setReceiveBufferSize(bufferSize);
            inputStream = clientSocket.getInputStream();
        } catch (Throwable e) {
            // Any failure after the server socket exists releases everything opened so far before
            // the error is rethrown or reported through ErrorThrower.
            close();

            if (e instanceof java.io.IOException) {
                throw (java.io.IOException) e;
            } else {
                ErrorThrower.throwIoMessage(StringUtils.describe(e));
            }
        }
    }

    @Override
    public int read() throws java.io.IOException {
        if (inputStream != null) {
            return inputStream.read();
        }
        ErrorThrower.throwIoMessage("Stream closed");
        return 0;
    }

    @Override
    public int read(byte[] b) throws java.io.IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws java.io.IOException {
        if (inputStream != null) {
            return inputStream.read(b, off, len);
        }
        ErrorThrower.throwIoMessage("Stream closed");
        return 0;
    }

    @Override
    public long skip(long n) throws java.io.IOException {
        if (inputStream != null) {
            return inputStream.skip(n);
        }
        ErrorThrower.throwIoMessage("Stream closed");
        return 0L;
    }

    @Override
    public int available() throws java.io.IOException {
        if (inputStream != null) {
            return inputStream.available();
        }
        ErrorThrower.throwIoMessage("Stream closed");
        return 0;
    }

    @Override
    public void close() {
        // Each step tolerates a half-built object and swallows close errors; nulling the stream
        // makes later reads take the Stream closed path.
        IoUtils.closeQuietly(inputStream);
        this.inputStream = null;

        if (clientSocket != null) {
            try {
                clientSocket.close();
            } catch (Throwable e) {
            }
        }
        clientSocket = null;

        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (Throwable e) {
            }
        }
        // Deletes the path used as the socket name.
        SdFileSystem.delete(tempFile, false);
    }

}

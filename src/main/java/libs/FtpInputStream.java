/*
 * Input stream for one FTP data transfer that counts the bytes read against an expected total.
 * read, skip, mark and reset keep bytesRead in step with the wrapped stream, so available reports
 * what is left of limit. close shuts the data side and then completes the transfer on the control
 * connection held in ftp.
 */
package libs;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.concurrent.locks.ReentrantLock;

public final class FtpInputStream extends InputStream {
    public long bytesRead;
    public final ValueHolder2 ftp;
    public final long limit;
    public long markedBytes;
    public final InputStream stream;
    public final Socket socket;

    public FtpInputStream(Socket socket, InputStream in, long total, ValueHolder2 transfer) {
        this.socket = socket;
        this.stream = in;
        this.ftp = transfer;
        this.limit = total;
    }

    @Override
    public final int available() {
        // Example: limit 100 with 30 read gives 70. Reading past limit gives 0, and large
        // remainders are capped at Integer.MAX_VALUE.
        return Math.max(0, (int) Math.min(this.limit - this.bytesRead, 2147483647L));
    }

    @Override
    public final void close() {
        // Both data-side closes are quiet, and dataStream is cleared before completeTransfer runs.
        IoUtils.closeQuietly(this.stream);
        IoUtils.closeQuietly(this.socket);
        ValueHolder2 controlConnection = this.ftp;
        ReentrantLock lock = controlConnection.lock;
        controlConnection.dataStream = null;
        try {
            controlConnection.completeTransfer();
        } catch (IOException e) {
            AppLogger.errorFormat("FTPClient", "IN", StringUtils2.toStackTrace(e));
        } catch (DecodeException e2) {
            AppLogger.errorFormat("FTPClient", "IN", StringUtils2.toStackTrace(e2));
        }
        // Taking and releasing the lock waits for any thread that holds it before transferring is
        // cleared.
        lock.lock();
        lock.unlock();
        controlConnection.transferring = false;
    }

    @Override
    public final void mark(int readLimit) {
        this.stream.mark(readLimit);
        // The count is recorded so reset can roll bytesRead back to this point.
        this.markedBytes = this.bytesRead;
    }

    @Override
    public final boolean markSupported() {
        return this.stream.markSupported();
    }

    @Override
    public final int read() throws IOException {
        int read = this.stream.read();
        // End of stream (-1) is not counted.
        if (read >= 0) {
            this.bytesRead++;
        }
        return read;
    }

    @Override
    public final synchronized void reset() throws IOException {
        this.stream.reset();
        this.bytesRead = this.markedBytes;
    }

    @Override
    public final long skip(long bytes) throws IOException {
        long read = this.stream.skip(bytes);
        if (read > 0) {
            this.bytesRead += read;
        }
        return read;
    }

    @Override
    public final int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        int read = this.stream.read(buffer, offset, length);
        if (read > 0) {
            this.bytesRead += read;
        }
        return read;
    }
}

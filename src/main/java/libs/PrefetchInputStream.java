package libs;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an SMB file from a start offset through a buffer: each refill asks for readSize bytes per
 * READ until prefetchSize bytes (at least one read) are buffered or the file ends. close runs the
 * cleanup task, which closes the file and forgets it.
 */
public final class PrefetchInputStream extends InputStream {
    public final SmbOpenFile file;
    public final int readSize;
    public final CleanupTask cleanup;
    /** File offset of the next byte to fetch. */
    public long position;

    private final byte[] buffer;
    private int bufferPos;
    private int bufferLen;
    private boolean eof;
    private boolean closed;

    public PrefetchInputStream(SmbOpenFile file, int readSize, int prefetchSize, CleanupTask cleanup, long offset) {
        this.file = file;
        this.readSize = Math.max(readSize, 1);
        this.cleanup = cleanup;
        this.position = offset;
        this.buffer = new byte[Math.max(this.readSize, prefetchSize)];
    }

    private boolean fill() throws IOException {
        if (closed) {
            throw new IOException("Stream closed");
        }
        if (bufferPos < bufferLen) {
            return true;
        }
        if (eof) {
            return false;
        }
        bufferPos = 0;
        bufferLen = 0;
        while (bufferLen < buffer.length) {
            int n = file.read(buffer, position, bufferLen, Math.min(readSize, buffer.length - bufferLen));
            if (n <= 0) {
                eof = true;
                break;
            }
            bufferLen += n;
            position += n;
        }
        return bufferLen > 0;
    }

    @Override
    public int read() throws IOException {
        if (!fill()) {
            return -1;
        }
        return buffer[bufferPos++] & 0xFF;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (!fill()) {
            return -1;
        }
        int n = Math.min(len, bufferLen - bufferPos);
        System.arraycopy(buffer, bufferPos, b, off, n);
        bufferPos += n;
        return n;
    }

    /** Skips within the buffer, then moves the file offset without reading. */
    @Override
    public long skip(long n) throws IOException {
        if (n <= 0) {
            return 0;
        }
        int inBuffer = (int) Math.min(n, bufferLen - bufferPos);
        bufferPos += inBuffer;
        long rest = n - inBuffer;
        if (rest > 0 && !eof) {
            position += rest;
            return n;
        }
        return inBuffer;
    }

    @Override
    public int available() {
        return bufferLen - bufferPos;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        cleanup.execute();
    }
}

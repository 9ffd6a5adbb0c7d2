package libs;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

/**
 * An in-memory stream over a byte array. readCount is how many bytes were consumed so far;
 * write appends bytes after the current content, which toByteArray returns.
 */
public class ByteStream extends ByteArrayInputStream {

    public int readCount;

    public ByteStream() {
        super(new byte[0]);
    }

    public ByteStream(byte[] data) {
        super(data);
    }

    /** Only the first length bytes of data. */
    public ByteStream(int length, byte[] data) {
        super(data, 0, length);
    }

    @Override
    public synchronized int read() {
        int b = super.read();
        readCount = pos;
        return b;
    }

    @Override
    public synchronized int read(byte[] b, int off, int len) {
        int n = super.read(b, off, len);
        readCount = pos;
        return n;
    }

    @Override
    public synchronized long skip(long n) {
        long skipped = super.skip(n);
        readCount = pos;
        return skipped;
    }

    public synchronized void write(byte[] data) {
        if (count + data.length > buf.length) {
            buf = Arrays.copyOf(buf, Math.max(buf.length * 2, count + data.length));
        }
        System.arraycopy(data, 0, buf, count, data.length);
        count += data.length;
    }

    public synchronized byte[] toByteArray() {
        return Arrays.copyOf(buf, count);
    }
}

/*
 * Wraps a byte source and counts down a remaining budget, so reads and skips stop at that limit
 * even if the source holds more. Each read or skip subtracts only the bytes actually consumed, and
 * once remaining reaches zero reads return -1 without touching the source. mark records the
 * current budget and reset restores it, which works only when the source is a mark-capable
 * InputStream.
 */
package libs;

import exceptions.NotSupportedException;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

/**
 * Yields at most remaining bytes from the stream field, which holds either an InputStream or a
 * MiRandomAccessFile.
 */
public final class LimitedInputStream extends InputStream {
    /**
     * Volatile so close and reads see the same source across threads; the constructor stores only
     * InputStreams.
     */
    public volatile Closeable stream;
    /**
     * -1 means no mark; otherwise it holds the remaining count at the time mark was called.
     */
    public long markPos = -1;
    public long remaining;

    public LimitedInputStream(InputStream stream, long remaining) {
        this.stream = stream;
        Objects.requireNonNull(stream);
        this.remaining = remaining;
    }

    @Override
    public int available() {
        // Reports the budget, not the source's own count, clamped to the int maximum; a remaining
        // of 5000000000 reports 2147483647.
        return (int) Math.min(2147483647L, remaining);
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }

    @Override
    public synchronized void mark(int i) {
        Closeable source = this.stream;
        if (source instanceof InputStream) {
            ((InputStream) source).mark(i);
            this.markPos = this.remaining;
        } else {
            // Marking needs an InputStream source, so a MiRandomAccessFile cannot be marked.
            throw new UnsupportedOperationException("Mark not supported");
        }
    }

    @Override
    public boolean markSupported() {
        Closeable source = this.stream;
        return (source instanceof InputStream) && ((InputStream) source).markSupported();
    }

    @Override
    public int read() throws IOException {
        if (this.remaining == 0) {
            return -1;
        }
        Closeable source = this.stream;
        int read;
        if (source instanceof InputStream) {
            read = ((InputStream) source).read();
        } else {
            if (!(source instanceof MiRandomAccessFile)) {
                Errors.unsupported();
                return 0;
            }
            read = ((MiRandomAccessFile) source).read();
        }
        // End of stream from the source leaves remaining unchanged.
        if (read != -1) {
            this.remaining -= 1;
        }
        return read;
    }

    @Override
    public synchronized void reset() throws IOException {
        if (markSupported()) {
            long j = this.markPos;
            if (j == -1) {
                throw new IOException("Mark not set");
            }
            ((InputStream) this.stream).reset();
            // Restoring remaining keeps the budget in step with the source position rewound by
            // reset.
            this.remaining = j;
        } else {
            throw new IOException("Mark not supported");
        }
    }

    @Override
    public long skip(long j) throws IOException {
        // Never asks for more than the budget; a request of 100 with 40 remaining skips at most
        // 40.
        long min = Math.min(j, this.remaining);
        boolean isInputStream = this.stream instanceof InputStream;
        Closeable source = this.stream;
        long skipped;
        if (isInputStream) {
            skipped = IoUtils3.skip((InputStream) source, min);
        } else {
            MiRandomAccessFile randomAccessSource = (MiRandomAccessFile) source;
            if (randomAccessSource == null) {
                skipped = 0L;
            } else {
                skipped = 0L;
                long skip;
                // Repeats skip until the whole requested count has been consumed, summing each
                // step into skipped.
                for (; min > 0L; min -= skip) {
                    skip = randomAccessSource.skip(min);
                    skipped += skip;
                }
                if (min != 0L) {
                    Errors.fail("Not skipped correctly!");
                    return 0L;
                }
            }
        }
        this.remaining -= skipped;
        return skipped;
    }

    @Override
    public int read(byte[] bArr) throws IOException {
        return read(bArr, 0, bArr.length);
    }

    @Override
    public int read(byte[] bArr, int i, int i2) throws IOException {
        long j = this.remaining;
        if (j == 0) {
            return -1;
        }
        // The request is clamped to the budget, so a buffer of 8192 with 10 remaining reads at
        // most 10; the int cast fits because the minimum is at most i2.
        int read = IoUtils3.read(this.stream, bArr, i, (int) Math.min(i2, j));
        if (read != -1) {
            this.remaining -= read;
        }
        return read;
    }
}

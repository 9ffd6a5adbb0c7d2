/*
 * Wraps an input stream and counts the bytes it actually delivers in bytesRead2, so that
 * available() can report how much of the expected total (the inherited bytesRead) is still to
 * come. Bulk reads keep pulling from the wrapped stream until the request is filled or the stream
 * ends, and any failure during a read is rethrown as ResumableInputException. mark and reset save
 * and restore the count together with the stream position, skip adds what was skipped, and close
 * runs an optional callback.
 */
package libs;

import exceptions.ResumableInputException;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicLong;

public final class CountingInputStream extends CallbackInputStream {

    /**
     * Called with no arguments from close, after the wrapped stream is closed; may be null.
     */
    public final VarargsPredicate callback;

    /* manage actual number of bytes read */
    public final AtomicLong bytesRead2 = new AtomicLong();

    /**
     * Value of bytesRead2 at the last mark, put back by reset.
     */
    public long markPos;

    public byte[] buffer;

    public CountingInputStream(InputStream inputStream, long bytesLimit, VarargsPredicate callback, long bytesRead) {
        super(inputStream);
        bytesRead2.set(bytesRead);
        // A wrapped CallbackInputStream passes on its limit, label, user agent and encoding; its
        // own positive bytesRead takes priority over the bytesLimit argument as the expected
        // total.
        if (inputStream instanceof CallbackInputStream) {
            CallbackInputStream cb = (CallbackInputStream) inputStream;
            this.bytesLimit = (cb.bytesLimit);
            if (cb.bytesRead > 0) this.bytesRead = (cb.bytesRead);
            else if (bytesLimit > 0) this.bytesRead = (bytesLimit);
            label = cb.label;
            userAgent = cb.userAgent;
            encoding = cb.encoding;
        } else if (bytesLimit > 0) this.bytesRead = (bytesLimit);
        this.callback = callback;
    }

    public CountingInputStream(InputStream args) {
        this(args, 0);
    }

    public CountingInputStream(InputStream inputStream, long bytesRead) {
        this(inputStream, bytesRead, null, 0);
    }

    public final int available() {
        // Example: an expected total of 100 with 30 bytes read gives 70; once more has been read
        // than expected, the difference is negative and is clamped to 0.
        long available = Math.min(bytesRead - bytesRead2.get(), Integer.MAX_VALUE);
        return Math.max(0, (int) available);
    }

    /**
     * count is what an earlier read already put at off, so filling resumes at off + count; a first
     * count of -1 skips the loop and returns -1. Returns -1 only when no bytes were gathered
     * before the end, otherwise the partial total, e.g. len 10 with a first read of 4, then 6
     * more, gives 10.
     */
    public static int readFully(InputStream stream, byte[] buffer, int count, int off, int len) throws IOException {
        int total = count;
        while (count != -1 && total < len) {
            int pos = off + total;
            count = stream.read(buffer, pos, len - total);
            if (count != -1) {
                if (count == 0) {
                    // a zero-length read: try a single byte to detect end of stream
                    int lastByte = stream.read();
                    if (lastByte == -1) {
                        count = -1;
                        break;
                    }
                    buffer[pos] = (byte) lastByte;
                    total++;
                    count = 1;
                    continue;
                }
                total += count;
            }
        }
        if (total <= 0 && count == -1) return -1;
        else return total;
    }

    @Override
    public final void mark(int readLimit) {
        super.mark(readLimit);
        markPos = bytesRead2.get();
    }

    @Override
    public final int read(byte[] buffer, int off, int len) throws ResumableInputException {
        try {
            int pos = stream.read(buffer, off, len);
            int readLen = readFully(stream, buffer, pos, off, len);
            if (readLen > 0) {
                bytesRead2.addAndGet(readLen);
                return readLen;
            } else return readLen;
        } catch (Throwable args) {
            if (args instanceof ResumableInputException) {
                ResumableInputException rx = (ResumableInputException) args;
                throw rx;
            }
            throw new ResumableInputException(StringUtils2.errorMessage(args), args);
        }
    }

    @Override
    public final int read() throws ResumableInputException {
        try {
            int byteRead = stream.read();
            if (byteRead >= 0) {
                bytesRead2.incrementAndGet();
                return byteRead;
            }
            return byteRead;
        } catch (Throwable args) {
            if (args instanceof ResumableInputException) {
                ResumableInputException rx = (ResumableInputException) args;
                throw rx;
            }
            throw new ResumableInputException(StringUtils2.errorMessage(args), args);
        }
    }

    @Override
    public final void close() throws IOException {
        if (!closed) {
            super.close();
            if (callback != null) callback.test();
        }
    }

    @Override
    public final synchronized void reset() throws java.io.IOException {
        super.reset();
        bytesRead2.set(markPos);
    }

    @Override
    public final synchronized long skip(long amount) throws IOException {
        long skipped = stream.skip(amount);
        if (skipped > 0) {
            bytesRead2.addAndGet(skipped);
        }
        return skipped;
    }

    @Override
    public final boolean markSupported() {
        return stream.markSupported();
    }
}

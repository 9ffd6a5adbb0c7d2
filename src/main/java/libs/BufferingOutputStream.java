/*
 * Collects written bytes in a fixed array and passes them to the wrapped stream in chunks. Small
 * writes are copied into buffer and advance count. The buffer is emptied into out when it cannot
 * hold the next write, on flush, or before a write at least as large as the buffer, which then
 * skips the buffer entirely. The write and flush methods are synchronized, so buffer and count
 * change under the stream's own lock.
 */
package libs;

import java.io.IOException;
import java.io.OutputStream;

public final class BufferingOutputStream extends ChunkedOutputStream {
    public final byte[] buffer;
    public int count;

    public BufferingOutputStream(OutputStream out, int size) {
        super(out);
        // A zero or negative size is rejected before the array is created.
        if (size <= 0)
            ErrorThrower.throwIllegalArgumentMessage("Buffer size <= 0");
        this.buffer = new byte[size];
    }

    public final void flushBuffer() throws IOException {
        int i = this.count;
        if (i > 0) {
            this.out.write(this.buffer, 0, i);
            this.count = 0;
        }
    }

    @Override
    public final synchronized void flush() throws IOException {
        flushBuffer();
        this.out.flush();
    }

    @Override
    public final synchronized void write(int b) throws IOException {
        // A full buffer is emptied first, so buf[count] below is always in range.
        if (this.count >= this.buffer.length) {
            flushBuffer();
        }
        byte[] buf = this.buffer;
        int i = this.count;
        this.count = i + 1;
        buf[i] = (byte) b;
    }

    @Override
    public final synchronized void write(byte[] bytes, int off, int len) throws IOException {
        byte[] buf = this.buffer;
        // Example: with an 8-byte buffer, an 8-byte write goes straight to out. Pending bytes are
        // flushed first so they stay ahead of it in the output.
        if (len >= buf.length) {
            flushBuffer();
            this.out.write(bytes, off, len);
            return;
        }
        // Example: with an 8-byte buffer, count 5 and len 4, only 3 bytes fit, so the 5 pending
        // bytes are written out first and the copy starts at index 0.
        if (len > buf.length - this.count) {
            flushBuffer();
        }
        java.lang.System.arraycopy(bytes, off, this.buffer, this.count, len);
        this.count += len;
    }
}

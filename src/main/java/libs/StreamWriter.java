package libs;

import java.io.IOException;
import java.io.InputStream;

/**
 * The content a ThreadedOutputStream uploads: what its writers put into the pipe, read by the
 * upload worker. Each byte read counts as flushed and no longer pending. The pipe can be read
 * once, from offset 0.
 */
public final class StreamWriter extends InputStream implements KeyLookup {
    public final ThreadedOutputStream out;

    public StreamWriter(ThreadedOutputStream out) {
        this.out = out;
    }

    /** The size given is the stream's expected length (-1 when unknown); the time is now. */
    @Override
    public BoundedStream lookup(long offset) {
        return offset == 0L ? new BoundedStream(this, out.timeout, System.currentTimeMillis()) : null;
    }

    @Override
    public int read() throws IOException {
        int b = out.pipe.read();
        if (b >= 0) {
            consumed(1);
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int n = out.pipe.read(buffer, offset, length);
        if (n > 0) {
            consumed(n);
        }
        return n;
    }

    @Override
    public int available() throws IOException {
        return out.pipe.available();
    }

    @Override
    public void close() throws IOException {
        out.pipe.close();
    }

    private void consumed(int n) {
        out.flushed.addAndGet(n);
        out.pending.addAndGet(-n);
    }
}

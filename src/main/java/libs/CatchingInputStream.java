package libs;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;

/**
 * Reads through to a stream but keeps a read error instead of throwing it, so that a decoder
 * which swallows errors still lets its caller see why the image came out null. Instances are
 * reused: obtain takes one, release clears it and gives it back.
 */
public final class CatchingInputStream extends InputStream {
    private static final ArrayDeque<CatchingInputStream> POOL = new ArrayDeque<>();

    public InputStream wrapped;
    public IOException exception;

    public static CatchingInputStream obtain(InputStream in) {
        CatchingInputStream stream;
        synchronized (POOL) {
            stream = POOL.poll();
        }
        if (stream == null) {
            stream = new CatchingInputStream();
        }
        stream.wrapped = in;
        return stream;
    }

    public void release() {
        exception = null;
        wrapped = null;
        synchronized (POOL) {
            POOL.offer(this);
        }
    }

    @Override
    public int read() {
        try {
            return wrapped.read();
        } catch (IOException e) {
            exception = e;
            return -1;
        }
    }

    @Override
    public int read(byte[] b, int off, int len) {
        try {
            return wrapped.read(b, off, len);
        } catch (IOException e) {
            exception = e;
            return -1;
        }
    }

    @Override
    public long skip(long n) {
        try {
            return wrapped.skip(n);
        } catch (IOException e) {
            exception = e;
            return 0;
        }
    }

    @Override
    public int available() {
        try {
            return wrapped.available();
        } catch (IOException e) {
            exception = e;
            return 0;
        }
    }

    @Override
    public synchronized void mark(int limit) {
        wrapped.mark(limit);
    }

    @Override
    public boolean markSupported() {
        return wrapped.markSupported();
    }

    @Override
    public synchronized void reset() throws IOException {
        wrapped.reset();
    }

    @Override
    public void close() throws IOException {
        wrapped.close();
    }
}

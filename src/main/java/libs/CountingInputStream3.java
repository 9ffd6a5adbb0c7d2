/*
 * Forwards each stream operation to the wrapped stream and reports the outcome of each read to
 * onBytesRead, which subclasses override to react to progress. A single-byte read reports 1, or -1
 * at end of stream. An array read passes on whatever count the wrapped stream returned, -1
 * included. skip, mark, reset and available go straight through and report nothing.
 */
package libs;

import java.io.IOException;
import java.io.InputStream;

public abstract class CountingInputStream3 extends CallbackInputStream {

    public CountingInputStream3(InputStream in) {
        super(in);
    }

    @Override
    public final boolean markSupported() {
        return this.stream.markSupported();
    }

    @Override
    public synchronized void mark(int limit) {
        this.stream.mark(limit);
    }

    @Override
    public int read() throws IOException {
        int b = this.stream.read();
        onBytesRead(b != -1 ? 1 : -1);
        return b;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        int count = this.stream.read(buffer);
        onBytesRead(count);
        return count;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int count = this.stream.read(buffer, offset, length);
        onBytesRead(count);
        return count;
    }

    @Override
    public long skip(long count) throws IOException {
        return this.stream.skip(count);
    }

    @Override
    public final int available() throws IOException {
        return this.stream.available();
    }

    @Override
    public synchronized void reset() {
        try {
            this.stream.reset();
        } catch (IOException e) {
            // Rethrows the checked exception without declaring it
            throw rethrow(e);
        }
    }

    @Override
    public void close() throws IOException {
        // When the wrapped stream is null, close does nothing.
        if (this.stream != null) {
            this.stream.close();
        }
    }

    public void onBytesRead(int count) throws IOException {
    }

    /**
     * The cast to T is erased at runtime, so the original Throwable propagates unchanged. The
     * return type only lets callers write throw rethrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

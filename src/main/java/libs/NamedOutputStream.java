/*
 * Forwards every write, flush and close to the wrapped stream unchanged. The name is stored but
 * not used by any method here.
 */
package libs;

import java.io.IOException;
import java.io.OutputStream;

public final class NamedOutputStream extends OutputStream {

    public final OutputStream out;
    public final java.lang.String name;

    public NamedOutputStream(OutputStream o, java.lang.String n) {
        out = o;
        name = n;
    }

    @Override
    public final void close() throws IOException {
        // A failing flush is swallowed so that out.close() still runs. An exception from close
        // itself still propagates.
        try {
            flush();
        } catch (IOException e) {
        }
        out.close();
    }

    @Override
    public final void flush() throws IOException {
        out.flush();
    }

    @Override
    public final void write(int oneByte) throws IOException {
        out.write(oneByte);
    }

    @Override
    public final void write(byte[] buffer) throws IOException {
        out.write(buffer);
    }

    @Override
    public final void write(byte[] buffer, int offset, int count) throws IOException {
        out.write(buffer, offset, count);
    }
}

/*
 * Sends each write, flush and close to two streams, primary first and then secondary. Nothing is
 * caught, so an exception from primary propagates before secondary sees that call.
 */
package libs;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class TeeOutputStream extends OutputStream {

    public final FilterOutputStream primary;
    public final OutputStream secondary;

    public TeeOutputStream(FilterOutputStream filterOutputStream, OutputStream outputStream) {
        primary = filterOutputStream;
        secondary = outputStream;
    }

    @Override
    public final void close() throws IOException {
        primary.close();
        secondary.close();
    }

    @Override
    public final void flush() throws IOException {
        primary.flush();
        secondary.flush();
    }

    @Override
    public final void write(byte[] bytes) throws IOException {
        primary.write(bytes);
        secondary.write(bytes);
    }

    @Override
    public final void write(byte[] bytes, int offset, int length) throws IOException {
        primary.write(bytes, offset, length);
        secondary.write(bytes, offset, length);
    }

    @Override
    public final void write(int oneByte) throws IOException {
        // As with any OutputStream, only the low 8 bits of oneByte reach each stream.
        primary.write(oneByte);
        secondary.write(oneByte);
    }
}

/*
 * Holds an input stream with the offset and length of the part it covers. close can be called any
 * number of times: only the first call marks the stream closed and closes the input quietly.
 */
package libs;

import java.io.Closeable;
import java.io.InputStream;

public final class BoundedStream implements Closeable {

    public final InputStream input;
    public final long        offset;
    public final long        length;
    public boolean closed;
    /** The content's modification time in milliseconds, 0 when unknown. */
    public long modified;

    public BoundedStream(final InputStream strm, final long newOffset, final long newLength) {
        input = strm;
        offset = newOffset;
        length = newLength;
    }

    @Override
    public final void close() {
        if (closed) {
            return;
        } else {
            closed = true;
            IoUtils.closeQuietly(input);
        }
    }

}

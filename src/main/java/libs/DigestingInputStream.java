/*
 * Wraps another stream and copies each byte it reads into a sink object. The mode chosen at
 * construction decides the sink's type: with mode 0 the sink must be a DefaultSource, and with any
 * other value it must be a BufferedStream. A mismatch shows up as a ClassCastException on the
 * first read that returns data, not at construction. Bytes are passed to the sink in the same
 * order the caller receives them.
 */
package libs;

import java.io.FilterInputStream;
import java.io.IOException;

public final class DigestingInputStream extends FilterInputStream {

    public final byte mode;
    public final java.lang.Object sink;

    /**
     * The sink type and the mode must agree. The constructor does not check this.
     */
    public DigestingInputStream(FilterInputStream stream, java.lang.Object sink, byte mode) {
        super(stream);
        this.mode = mode;
        this.sink = sink;
    }

    @Override
    public final int read() throws IOException {
        switch (mode) {
            case 0:
                int value = this.in.read();
                // A result of -1 means end of stream, so nothing is passed to the sink.
                if (value >= 0) {
                    ((DefaultSource) sink).write(((byte) value));
                }
                return value;
            default:
                int r = this.in.read();
                if (r >= 0) {
                    ((BufferedStream) sink).updateByte(((byte) r));
                }
                return r;
        }
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        switch (mode) {
            case 0:
                int r = this.in.read(buffer, offset, length);
                // Only a positive count is forwarded, so a zero-byte read leaves the DefaultSource
                // untouched.
                if (r > 0) {
                    ((DefaultSource) sink).update(buffer, offset, r);
                }
                return r;
            default:
                int count = this.in.read(buffer, offset, length);
                // Here a 0-byte read still reaches the sink, as update(buffer, offset, 0). Only -1
                // is skipped.
                if (count >= 0) {
                    ((BufferedStream) sink).update(buffer, offset, count);
                }
                return count;
        }
    }
}

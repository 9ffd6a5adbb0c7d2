/*
 * Abstract closeable input holding public size and data fields; its base read returns 0, isEmpty
 * false, getPosition 0, and the final close does nothing.
 */
package libs;

import java.io.Closeable;
import java.io.IOException;

public abstract class InputData implements Closeable {
    public long size;

    public int read(byte[] buffer) throws IOException {
        return 0;
    }

    public boolean isEmpty() {
        return false;
    }

    public int getPosition() {
        return 0;
    }

    @Override
    public final void close() {

    }

    public byte[] data;
}

package libs;

import java.io.Closeable;
import java.io.IOException;

/** Supplies bytes into a Buffer2. */
public interface Source extends Closeable {
    /** Appends at least 1 and at most byteCount bytes to sink; -1 when exhausted. */
    long read(long byteCount, Buffer2 sink);

    @Override
    void close() throws IOException;

    Timeout timeout();
}

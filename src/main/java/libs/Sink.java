package libs;

import java.io.Closeable;
import java.io.Flushable;

/** Receives bytes moved out of a Buffer2. */
public interface Sink extends Closeable, Flushable {
    /** Removes byteCount bytes from the head of source and writes them. */
    void writeBuffer(long byteCount, Buffer2 source);

    @Override
    void flush();

    @Override
    void close();

    Timeout timeout();
}

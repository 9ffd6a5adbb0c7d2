package libs;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * A buffered stream whose first bytes can be looked at and then read again: mark, read ahead up to
 * the buffer size, reset.
 */
public class PeekStream extends BufferedInputStream {

    public PeekStream(InputStream in, int size) {
        super(in, Math.max(size, 1));
    }
}

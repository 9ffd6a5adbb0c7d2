package libs;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * A buffered input stream with mark and reset.
 */
public class BufferedInput extends BufferedInputStream {

    public BufferedInput(InputStream in) {
        super(in);
    }

    public BufferedInput(InputStream in, int size) {
        super(in, size);
    }
}

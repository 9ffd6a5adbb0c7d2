package libs;

import java.io.IOException;
import java.io.PipedOutputStream;

/**
 * The writing end of ThreadedOutputStream's pipe: a PipedOutputStream whose write failures (the
 * reading worker gone) come out unchecked.
 */
public final class PipedOutput extends PipedOutputStream {
    @Override
    public void write(byte[] b, int off, int len) {
        try {
            super.write(b, off, len);
        } catch (IOException e) {
            throw SmbPipeReader.sneakyThrow(e);
        }
    }
}

package libs;

import java.io.IOException;
import java.io.PipedInputStream;

/** The reading end of ThreadedOutputStream's pipe, holding up to size bytes. */
public final class PipedInput extends PipedInputStream {
    public PipedInput(PipedOutput source, int size) {
        super(size);
        try {
            connect(source);
        } catch (IOException e) {
            throw SmbPipeReader.sneakyThrow(e);
        }
    }
}

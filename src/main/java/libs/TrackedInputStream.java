package libs;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The contents of an ASN.1 value of indefinite length: the bytes of the inner stream up to the two
 * zero bytes (end-of-contents) that close it. Two bytes are read ahead so the pair can be seen;
 * finished turns the check on, and release() applies it at once, closing the enclosing stream
 * too when the end is reached.
 */
public final class TrackedInputStream extends WrappedInputStream {
    public boolean finished = true;
    public boolean ended;
    private int first;
    private int second;

    public TrackedInputStream(InputStream in, int limit) throws IOException {
        super(in, limit);
        first = in.read();
        second = in.read();
        if (second < 0) {
            throw new EOFException();
        }
        release();
    }

    /** Ends the stream when the read-ahead pair is the end-of-contents marker. */
    public boolean release() {
        if (!ended && finished && first == 0 && second == 0) {
            ended = true;
            finishStream();
        }
        return ended;
    }

    @Override
    public int read() throws IOException {
        if (release()) {
            return -1;
        }
        int next = inner.read();
        if (next < 0) {
            throw new EOFException();
        }
        int value = first;
        first = second;
        second = next;
        return value;
    }
}

package libs;

import java.io.IOException;
import java.io.InputStream;

/**
 * The stream a thumbnail decoder reads a file's content from. A read that fails ends the stream
 * instead of throwing, and the failure is kept: a decoder that gave up early then still returns,
 * and the thumbnail loader drops its result when failure is set.
 */
public final class TextReader extends PeekStream {
    public IOException failure;

    public TextReader(InputStream in) {
        super(in, 65536);
    }

    public static TextReader open(InputStream in) {
        return in == null ? null : new TextReader(in);
    }

    @Override
    public synchronized int read() {
        try {
            return super.read();
        } catch (IOException e) {
            failure = e;
            return -1;
        }
    }

    @Override
    public synchronized int read(byte[] b, int off, int len) {
        try {
            return super.read(b, off, len);
        } catch (IOException e) {
            failure = e;
            return -1;
        }
    }

    @Override
    public synchronized long skip(long n) {
        try {
            return super.skip(n);
        } catch (IOException e) {
            failure = e;
            return 0;
        }
    }

    @Override
    public void close() {
        try {
            super.close();
        } catch (IOException e) {
            failure = e;
        }
    }
}

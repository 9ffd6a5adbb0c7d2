/*
 * A Runnable that closes the given InputStream quietly. Every mode value takes the same action, so
 * the mode has no effect on what run does.
 */
package libs;

import java.io.InputStream;

public final class StreamCloser implements Runnable {

    public final byte mode;
    public final InputStream stream;

    public StreamCloser(InputStream stream, byte mode) {
        this.mode = mode;
        this.stream = stream;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                IoUtils.closeQuietly(stream);
                break;
            default:
                IoUtils.closeQuietly(stream);
        }
    }
}

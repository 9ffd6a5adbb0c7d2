/*
 * Base input stream holding an inner stream and a limit; finishStream marks a TrackedInputStream
 * inner as finished and releases it, and does nothing for other streams.
 */
package libs;

import java.io.InputStream;

public abstract class WrappedInputStream extends InputStream {
    public final InputStream inner;
    public final int limit;

    public WrappedInputStream(InputStream in, int limit) {
        inner = in;
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    public final void finishStream() {
        InputStream stream = inner;
        if (stream instanceof TrackedInputStream) {
            TrackedInputStream tracked = (TrackedInputStream) stream;
            // The finished flag is set before release is called.
            tracked.finished = true;
            tracked.release();
        }
    }

}

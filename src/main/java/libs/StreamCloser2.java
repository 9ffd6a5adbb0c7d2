package libs;

import java.io.Closeable;

public final class StreamCloser2 extends BackgroundTask2 {

    // Closes the stream in params[1] quietly when params[0] is 0.
    @Override
    public final java.lang.Object doInBackground(final java.lang.Object... params) {
        try {
            // Only a flag of 0 closes; any failure, even a bad cast, is swallowed and null is
            // returned.
            if (((Integer) params[0]).intValue() == 0) {
                IoUtils.closeQuietly((Closeable) params[1]);
            }
        } catch (final Throwable e) {
        }
        return null;
    }
}

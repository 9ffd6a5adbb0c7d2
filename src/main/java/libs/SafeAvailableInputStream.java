package libs;

import java.io.InputStream;

/**
 * Buffered input whose available() never reports a negative count.
 */
public final class SafeAvailableInputStream extends BufferedInput {

    public SafeAvailableInputStream(final InputStream inputStream) {
        super(inputStream);
    }

    // A negative count from the wrapped stream is reported as Integer.MAX_VALUE.
    @Override
    public final synchronized int available() throws java.io.IOException {
        final int available = super.available();
        return available < 0 ? Integer.MAX_VALUE : available;
    }
}

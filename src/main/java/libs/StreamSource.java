package libs;

import java.io.InputStream;

/**
 * Provider that opens an input stream.
 */
public interface StreamSource {
    /**
     * Opens a new {@link InputStream}.
     *
     * @return the opened stream
     */
    public InputStream openStream2();
}

/*
 * IOException subtype carrying only a message, so callers can catch it separately.
 */
package libs;

import java.io.IOException;

public final class StreamFormatException extends IOException {

    public StreamFormatException(java.lang.String message) {
        super(message);
    }
}

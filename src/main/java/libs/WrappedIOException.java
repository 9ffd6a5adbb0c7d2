package libs;

import java.io.IOException;

/**
 * An IOException that carries the non-I/O error that caused it.
 */
public class WrappedIOException extends IOException {
    public WrappedIOException(String message, Exception cause) {
        super(message, cause);
    }
}

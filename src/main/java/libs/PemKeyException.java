package libs;

import java.io.IOException;

/**
 * A PEM key block whose content can't be turned into a key.
 */
public class PemKeyException extends IOException {
    public PemKeyException(java.lang.String message) {
        super(message);
    }

    public PemKeyException(java.lang.String message, Throwable cause) {
        super(message, cause);
    }
}

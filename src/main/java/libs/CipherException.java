package libs;

import java.io.IOException;

/**
 * A failure inside an encrypted volume's cipher, wrapping the crypto error that caused it.
 */
public class CipherException extends IOException {
    public CipherException(Exception cause) {
        super(cause.getMessage(), cause);
    }

    public CipherException(String message) {
        super(message);
    }
}

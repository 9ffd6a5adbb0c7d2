package libs;

import java.security.spec.InvalidKeySpecException;

/**
 * {@link InvalidKeySpecException} that reports the given cause from {@link Throwable#getCause()}.
 */
public class KeySpecWrapperException extends InvalidKeySpecException {

    public final Throwable cause;

    public KeySpecWrapperException(java.lang.String message, Throwable cause) {
        super(message);
        this.cause = cause;
    }

    /**
     * The message-only super constructor sets no cause, so the stored cause is returned instead.
     */
    @Override
    public final Throwable getCause() {
        return cause;
    }
}

package libs;

import java.io.IOException;

/**
 * Signals that some sort of I/O error has occurred with an associated
 * {@link AlertDescription}
 */
public class CodedIOException extends IOException {

    static{
        new RecycleHelper((byte) 9);
    }
    

    /** The error code */
    public final AlertDescription code;

    /**
     * Create a new exception with a specific message.
     *
     * <p>Uses {@link AlertDescription#UNKNOWN}
     *
     * @param message The error message
     */
    public CodedIOException(final java.lang.String message) {
        this(AlertDescription.UNKNOWN, message, null);
    }

    /**
     * Create a new exception with a specific cause.
     *
     * <p>Uses {@link AlertDescription#UNKNOWN}
     *
     * @param cause The cause to wrap.
     */
    public CodedIOException(final Throwable cause) {
        this(AlertDescription.UNKNOWN, null, cause);
    }

    /**
     * Create a new exception with a specific code and message.
     *
     * @param code The error code.
     * @param message The error message.
     * @param cause The underlying cause.
     */
    public CodedIOException(final AlertDescription code, final java.lang.String message, final Throwable cause) {
        super(message);
        this.code = code;
        // A null cause is not passed to initCause, so the cause stays unset and can still be set
        // once later.
        if (cause != null) {
            this.initCause(cause);
        }
    }

    /**
     * Falls back to the cause's message when this exception has none; null when neither has one.
     */
    @Override
    public java.lang.String getMessage() {
        if (super.getMessage() != null) {
            return super.getMessage();
        }

        if (this.getCause() != null && this.getCause().getMessage() != null) {
            return this.getCause().getMessage();
        }

        return null;
    }

    /**
     * Format is "ClassName: [CODE] message". An UNKNOWN code is left out, and the colon appears
     * only when a code or message follows. With UNKNOWN and no message, the result is just the
     * class name.
     */
    @Override
    public java.lang.String toString() {
        final StringBuilder sb = new StringBuilder(this.getClass().getName());
        final java.lang.String codeString =
                this.code != AlertDescription.UNKNOWN ? "[" + this.code + "] " : "";
        final java.lang.String messageString =
                this.getMessage() != null ? this.getMessage() : "";
        final boolean hasMessage = !codeString.isEmpty() || !messageString.isEmpty();

        return StringBuilders.appendAll(sb, hasMessage ? ": " : "", codeString, messageString);
    }
}

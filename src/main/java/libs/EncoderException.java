package libs;

/**
 * A failure while encoding (kind 2) or decoding (kind 1) text such as hex, keeping its cause.
 */
public final class EncoderException extends IllegalStateException {
    public final byte kind;

    public EncoderException(String message, Throwable cause, byte kind) {
        super(message, cause);
        this.kind = kind;
    }
}

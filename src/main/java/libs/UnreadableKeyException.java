package libs;

/**
 * A public key that can't be read: its blob is malformed or of another type than the one named.
 */
public final class UnreadableKeyException extends Exception {
    public UnreadableKeyException(String message) {
        super(message);
    }
}

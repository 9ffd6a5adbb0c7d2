package libs;

/**
 * A MAC that could not be set up (unknown algorithm, bad or short key material).
 */
public final class MacSetupException extends RuntimeException {
    public MacSetupException(String message, Throwable cause) {
        super(message, cause);
    }
}

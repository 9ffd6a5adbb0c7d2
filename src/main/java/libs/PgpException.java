package libs;

/** A failure while reading or processing OpenPGP key data. */
public class PgpException extends RuntimeException {
    public PgpException(String message, Throwable cause) {
        super(message, cause);
    }
}

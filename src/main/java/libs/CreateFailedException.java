package libs;

/**
 * An SMB create request that failed; status is the server's NT status code.
 */
public class CreateFailedException extends RuntimeException {

    public final long status;

    public CreateFailedException(long status, String message) {
        super(message);
        this.status = status;
    }
}

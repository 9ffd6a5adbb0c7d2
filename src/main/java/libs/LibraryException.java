package libs;

/**
 * An error of the SSH/SFTP library: a status the server answered with (code is the status code
 * plus 2, as StatusResponse.readStatusCode gives it; 0 when there is none), or a malformed packet.
 */
public class LibraryException extends RuntimeException {
    public final int code;

    public LibraryException(String message) {
        super(message);
        this.code = 0;
    }

    public LibraryException(Throwable cause) {
        super(cause);
        this.code = 0;
    }

    public LibraryException(int code, String message) {
        super(message);
        this.code = code;
    }
}

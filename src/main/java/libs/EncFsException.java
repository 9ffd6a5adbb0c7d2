package libs;

/** An EncFS volume's data (a name, a key) could not be coded. */
public class EncFsException extends Exception {
    public EncFsException(String message) {
        super(message);
    }

    public EncFsException(Throwable cause) {
        super(cause);
    }
}

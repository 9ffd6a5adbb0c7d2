package libs;

/**
 * Input that does not follow the expected file format.
 */
public class FormatException extends Exception {

    public FormatException(String message) {
        super(message);
    }
}

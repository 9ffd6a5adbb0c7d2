package libs;

/** An ID3 tag whose header or frames are malformed. */
public class InvalidTagException extends Exception {
    public InvalidTagException(String message) {
        super(message);
    }
}

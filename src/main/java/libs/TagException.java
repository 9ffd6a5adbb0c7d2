package libs;

/** An ID3 tag that can't be read. */
public class TagException extends Exception {
    public TagException(String message) {
        super(message);
    }
}

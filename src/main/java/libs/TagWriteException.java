package libs;

/** An ID3 tag that can't be written back to its file. */
public class TagWriteException extends Exception {
    public TagWriteException(String message) {
        super(message);
    }
}

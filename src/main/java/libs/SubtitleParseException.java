package libs;

/**
 * A subtitle file that can't be read as its format (BinaryMath.parseStl).
 */
public class SubtitleParseException extends Exception {
    public SubtitleParseException(java.lang.String message) {
        super(message);
    }
}

package libs;

/** An SVG document that can't be read: not XML, or no svg root element. */
public final class SvgParseException extends Exception {
    public SvgParseException(String message, Throwable cause) {
        super(message, cause);
    }
}

package libs;

/**
 * Base of the errors raised while reading a tag or document; carries a message and an optional
 * cause.
 */
public class TextNodeBase extends Exception {
	public TextNodeBase(String message) {
		super(message);
	}

	public TextNodeBase(String message, Exception cause) {
		super(message, cause);
	}
}

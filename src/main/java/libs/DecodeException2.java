/*
 * Checked exception that carries a message and, from the second constructor, an underlying cause.
 */
package libs;

public final class DecodeException2 extends Exception {

	public DecodeException2(final String string) {
		super(string);
	}

	public DecodeException2(final String string, final Exception exception) {
		super(string, exception);
	}
}

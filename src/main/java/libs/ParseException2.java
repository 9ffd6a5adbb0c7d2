/*
 * Carries a message, with or without a cause, passed straight to TextNodeBase's constructors.
 */
package libs;

public final class ParseException2 extends TextNodeBase
{
	public ParseException2(java.lang.String message)
	{
		super(message);
	}

	public ParseException2(java.lang.String message, Exception cause)
	{
		super(message, cause);
	}

}

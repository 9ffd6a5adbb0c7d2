/*
 * A checked exception that keeps its message in a field and returns it from getLocalizedMessage as
 * well.
 */
package libs;

public final class MessageException2 extends Exception
{

	public final String message;

	public MessageException2(String msg)
	{
		super(msg);
		message = msg;
	}

	@Override
	public final String getLocalizedMessage()
	{
		return message;
	}
}

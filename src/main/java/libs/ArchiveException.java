/*
 * Checked exception that carries only a detail message, passed straight to Exception.
 */
package libs;

public final class ArchiveException extends Exception
{
	public ArchiveException(java.lang.String detailMessage)
	{
		super(detailMessage);
	}

}

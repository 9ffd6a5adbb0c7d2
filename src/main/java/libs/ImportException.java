/*
 * Checked exception built from a message or by wrapping another exception.
 */
package libs;

public final class ImportException extends Exception
{

    public ImportException(java.lang.String s)
    {
        super(s);
    }

    public ImportException(Exception exception)
    {
        super(exception);
    }
}

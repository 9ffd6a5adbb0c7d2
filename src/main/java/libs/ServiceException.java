/*
 * CodedException built from a long value and a message, or by wrapping another exception.
 */
package libs;

public final class ServiceException extends CodedException
{

    public ServiceException(long l, java.lang.String s)
    {
        super(l, s);
    }

    public ServiceException(Exception exception)
    {
        super(exception);
    }
}

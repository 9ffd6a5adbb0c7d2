/*
 * Illegal-state exception that carries a byte code and an optional wrapped exception, which it
 * reports as its cause.
 */
package libs;

public final class CodedStateException extends IllegalStateException
{
    public final byte code;
    public Exception wrapped;

    public CodedStateException(String message, Exception wrapped, byte code)
    {
        super(message);
        this.code = code;
        this.wrapped = wrapped;
    }

    public CodedStateException(String message)
    {
        super(message);
        // The message-only form leaves code at 0 and wrapped at null, so getCause then returns
        // null.
        this.code = 0;
    }

    @Override
    public final Throwable getCause()
    {
        byte code = this.code;
        return this.wrapped;
    }
}

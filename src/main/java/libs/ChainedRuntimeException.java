/*
 * An unchecked exception with a message, and optionally a cause attached after construction
 * through initCause.
 */
package libs;

public final class ChainedRuntimeException extends RuntimeException
{
    public ChainedRuntimeException(String message, Exception cause)
    {
        super(message);
        initCause(cause);
    }

    public ChainedRuntimeException(String message)
    {
        super(message);
    }
}

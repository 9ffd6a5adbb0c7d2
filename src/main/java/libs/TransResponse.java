package libs;

/**
 * The response to an SMB1 transaction on a named pipe (as PipePeekResponse sees it): subclasses
 * read their parameters from the response's parameter block.
 */
public abstract class TransResponse {
    /** Reads the parameters; the count of bytes read. */
    public abstract int readParameters(byte[] buffer);

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}

package libs;

/**
 * Processes one input; I/O failures surface as WrappedIOException.
 */
public interface RequestHandler {
   Object handle(zb2 input) throws WrappedIOException;
}

/*
 * Maps one PemObject input to a result object, possibly failing with WrappedIOException.
 */
package libs;

public interface RequestHandler {
   Object handle(PemObject input) throws WrappedIOException;
}

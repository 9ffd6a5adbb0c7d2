/*
 * Coded I/O exception that wraps a cause, carries a message, or both; the message-and-cause form
 * is tagged AlertDescription.UNKNOWN.
 */
package libs;

public final class LibraryException2 extends CodedIOException {

    public static final RecycleHelper DEFAULT_CODE = new RecycleHelper((byte) 20);

    public LibraryException2(Throwable t) {
        super(t);
    }

    public LibraryException2(java.lang.String message, Throwable t) {
        super(AlertDescription.UNKNOWN, message, t);
    }

    public LibraryException2(java.lang.String message) {
        super(message);
    }
}

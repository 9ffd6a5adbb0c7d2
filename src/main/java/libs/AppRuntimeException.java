/*
 * Unchecked application exception that carries a message, a cause or both.
 */
package libs;

public final class AppRuntimeException extends RuntimeException {
    /**
     * The byte picks the message: 2 gives the cancel text, 3 gives no message, 4 the null parser
     * key text, and any other value the 128-bit encryption text.
     */
    public AppRuntimeException(byte b) {
        super(b != 2 ? b != 3 ? b != 4 ? "Server does not support 128-bit encryption" : "Parser key cannot be null" : null : "The operation has been canceled.");
    }

    public AppRuntimeException(java.lang.String str, Throwable th) {
        super(str, th);
    }

    public AppRuntimeException(java.lang.String str) {
        super(str);
    }

    public AppRuntimeException(Exception e) {
        super(e);
    }
}

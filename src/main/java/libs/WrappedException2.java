/*
 * An Exception whose getCause returns the cause field rather than the standard cause.
 */
package libs;

public class WrappedException2 extends Exception {

    /**
     * Null with the one-argument constructor; being public, it can be set later, and getCause
     * reflects it.
     */
    public Exception cause;
    public WrappedException2(final java.lang.String message) {
        super(message);
    }

    public WrappedException2(final java.lang.String message, final Exception cause) {
        super(message);
        this.cause = cause;
    }

    @Override
    public final Throwable getCause() {
        return cause;
    }
}

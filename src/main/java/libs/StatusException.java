/*
 * Checked exception carrying a message and an integer error code.
 */
package libs;

public final class StatusException extends Exception {
    public final int errorCode;

    public StatusException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}

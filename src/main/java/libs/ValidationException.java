/*
 * Checked exception that carries only a message.
 */
package libs;

public final class ValidationException extends Exception {
    public ValidationException(java.lang.String message) {
        super(message);
    }
}

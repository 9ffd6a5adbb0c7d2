/*
 * Unchecked exception that carries an integer errorCode beside its message or cause.
 */
package libs;

import java.lang.Object;
import java.lang.String;

public final class CheckException extends RuntimeException {
    public final int errorCode;

    /**
     * errorCode is 6 only for the (Throwable, Object) form and holds the given value only for
     * (String, int). All other forms set -1, including this one, which does not store its int.
     */
    public CheckException(Throwable cause, int i) {
        super("CHECK_EXISTS", cause);
        this.errorCode = -1;
    }

    public CheckException() {
        this.errorCode = -1;
    }

    public CheckException(String message, int i) {
        super(message);
        this.errorCode = i;
    }

    public CheckException(String message) {
        super(message);
        this.errorCode = -1;
    }

    public CheckException(Throwable cause, Object obj) {
        super(cause);
        this.errorCode = 6;
    }

    public CheckException(Throwable cause) {
        super(cause);
        this.errorCode = -1;
    }
}

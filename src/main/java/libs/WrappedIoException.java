/*
 * IOException that carries a RuntimeException and a type byte, so an unchecked failure can travel
 * along IOException paths. getCause reports the stored field instead of the cause chain of
 * Throwable.
 */
package libs;

import java.io.IOException;
import java.lang.String;

/**
 * IO wrapper for runtime exception
 */
public final class WrappedIoException extends IOException {

    /**
     * Type
     */
    public final byte type;

    /**
     * Cause
     */
    public RuntimeException cause;

    /**
     * Create with cause
     */
    public WrappedIoException(String message, RuntimeException cause, byte type) {
        super(message);
        this.type = type;
        this.cause = cause;
    }

    /**
     * Create without cause
     */
    public WrappedIoException(String message) {
        super(message);
        this.type = (byte) 2;
    }

    @Override
    public Throwable getCause() {
        // Every branch returns the same field, so the type byte never changes the result.
        switch (type) {
            case 0:
            case 1:
                return cause;
            default:
                return cause;
        }
    }

}

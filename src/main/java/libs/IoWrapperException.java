/*
 * Wraps an IOException as an unchecked exception, keeping it as cause, as a final field, and as a
 * replaceable terminalException.
 */
package libs;

import java.io.IOException;

public final class IoWrapperException extends RuntimeException {
    public final IOException e;
    public IOException terminalException;

    public IoWrapperException(IOException e) {
        super(e);
        this.e = e;
        terminalException = e;
    }
}

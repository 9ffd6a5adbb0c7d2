/*
 * Checked exception with a message and an optional IOException. getCause returns that IOException,
 * or null when the one-argument constructor was used.
 */
package libs;

import java.io.IOException;

public final class WrappedIoException2 extends Exception {
    public IOException cause;

    public WrappedIoException2(java.lang.String message, IOException cause) {
        super(message);
        this.cause = cause;
    }

    public WrappedIoException2(java.lang.String message) {
        super(message);
    }

    @Override
    public final Throwable getCause() {
        return this.cause;
    }
}

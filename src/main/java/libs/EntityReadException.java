package libs;

import java.io.IOException;

/**
 * Signals that entity content could not be read.
 */
public final class EntityReadException extends IllegalStateException {


    public EntityReadException(IOException ex) {
        // The I/O exception is kept as the cause, so its stack trace stays available.
        super("I/O error reading entity content", ex);
    }

    public EntityReadException(java.lang.String message) {
        super(message);
    }

}

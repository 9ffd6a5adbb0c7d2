package libs;

import java.io.IOException;

/**
 * A connection that could not be opened.
 */
public class ConnectionFailedException extends IOException {

    public ConnectionFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}

package libs;

import java.io.IOException;

/**
 * A PEM key block whose content can't be turned into a key.
 */
public class z62 extends IOException {
    public z62(java.lang.String message) {
        super(message);
    }

    public z62(java.lang.String message, Throwable cause) {
        super(message, cause);
    }
}

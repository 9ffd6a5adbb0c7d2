package libs;

import java.io.IOException;

/**
 * An SSH transport or channel failure: the connection or a stream on it broke or was closed.
 */
public class TransferException extends IOException {
    public TransferException(String message) {
        super(message);
    }

    public TransferException(Throwable cause) {
        super(cause);
    }
}

package libs;

import java.io.IOException;

/**
 * A failure of an SSH/SFTP connection's transport, such as a disconnect or a protocol error.
 */
public class TransportException extends IOException {
    public TransportException(String message) {
        super(message);
    }
}

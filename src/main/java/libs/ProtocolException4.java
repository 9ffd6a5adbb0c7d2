package libs;

import java.io.IOException;

/** A failure to send or receive SMB2 packets, or a received packet that can't be handled. */
public class ProtocolException4 extends IOException {
    public ProtocolException4(String message) {
        super(message);
    }

    public ProtocolException4(String message, Throwable cause) {
        super(message, cause);
    }

    public ProtocolException4(Throwable cause) {
        super(cause);
    }
}

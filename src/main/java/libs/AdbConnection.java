package libs;

import java.io.IOException;

/**
 * An ADB connection as a shell session uses it: whether it is up, and a new stream on it.
 */
public interface AdbConnection {
    boolean isConnected();

    ChannelStream openStream() throws IOException;
}

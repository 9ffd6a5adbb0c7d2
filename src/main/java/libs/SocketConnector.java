package libs;

import java.net.Socket;

/**
 * Implementations report connection failure through ConnectionFailedException.
 */
public interface SocketConnector {
    void close();

    Socket connect() throws ConnectionFailedException;
}

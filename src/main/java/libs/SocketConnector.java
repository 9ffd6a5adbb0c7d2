package libs;

import java.net.Socket;

/**
 * Implementations report connection failure through ConnectionException.
 */
public interface SocketConnector {
    void close();

    Socket connect() throws ConnectionException;
}

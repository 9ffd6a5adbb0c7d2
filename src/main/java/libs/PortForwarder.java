package libs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

/**
 * The listening side of an SSH remote port forward (RFC 4254 section 7.1, "tcpip-forward"): the
 * socket bound for the client and the connection that asked for it.
 */
public final class PortForwarder {
    public SshConnection owner;
    public ServerSocket serverSocket;

    /** Binds address:port (0 for any free port) for owner and answers the port bound. */
    public int bind(String address, int port, SshConnection owner) throws IOException {
        ServerSocket socket = new ServerSocket();
        try {
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(address, port));
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        this.serverSocket = socket;
        this.owner = owner;
        return socket.getLocalPort();
    }
}

package libs;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * One prepared FTP data connection: a passive one connects to the server's host and port, an
 * active one accepts the server's connection on its listening socket.
 */
public final class DataConnector {
	public final ValueHolder2 session;
	public final ServerSocket server;
	public final String host;
	public final int port;

	public DataConnector(ValueHolder2 session, ServerSocket server, String host, int port) {
		this.session = session;
		this.server = server;
		this.host = host;
		this.port = port;
	}

	public Socket openSocket() throws IOException {
		if (server == null) {
			return session.openData(host, port);
		}
		final Socket socket = server.accept();
		return session.secure ? session.wrapSocket(socket, socket.getInetAddress().getHostAddress(), socket.getPort())
				: socket;
	}

	/** Stops listening; a passive connector has nothing to free. */
	public void dispose() {
		IoUtils.closeQuietly(server);
	}
}

package libs;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SMB2 client: opens connections to servers with its settings and closes them all on close.
 */
public final class SmbConnection implements Closeable {
	public final ServerConfig config;
	public final CopyOnWriteArrayList<Context3> connections = new CopyOnWriteArrayList<>();

	public SmbConnection(ServerConfig config) {
		this.config = config;
	}

	/** Connects to host and negotiates; a refused or unreachable host fails with its IOException. */
	public final Context3 open(int port, String host) {
		try {
			Context3 connection = new Context3(this, host, port > 0 ? port : 445);
			connections.add(connection);
			return connection;
		} catch (IOException e) {
			throw Errors.wrap(e);
		}
	}

	@Override
	public final void close() {
		for (Context3 connection : connections) {
			for (ChannelHandle session : connection.sessions.sessions.values()) {
				IoUtils.closeQuietly(session);
			}
			connection.close();
		}
		connections.clear();
	}
}

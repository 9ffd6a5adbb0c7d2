package libs;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.concurrent.locks.ReentrantLock;

import net.schmizz.sshj.connection.channel.direct.Session;

/**
 * An SSH "session" channel (RFC 4254 section 6) of an SshClient, opened through sshj: it runs one
 * command (exec) or one subsystem such as "sftp". reader is the channel's input, open from the
 * start, so it can be wrapped before the command runs.
 */
public final class SessionChannel implements Closeable {
	public final Session session;
	public final ReentrantLock lock = new ReentrantLock();
	/** The remote side's file name charset. */
	public final Charset charset;
	/** The largest packet the server accepts. */
	public final int maxPacket;
	public final int id;
	public final int recipient;
	public final InputStream reader;

	public SessionChannel(Session session, Charset charset) {
		this.session = session;
		this.charset = charset;
		this.maxPacket = session.getRemoteMaxPacketSize();
		this.id = session.getID();
		this.recipient = session.getRecipient();
		this.reader = session.getInputStream();
	}

	public boolean isOpen() {
		return session.isOpen();
	}

	public void exec(String command) throws IOException {
		session.exec(command);
	}

	public void startSubsystem(String name) throws IOException {
		session.startSubsystem(name);
	}

	public OutputStream getOutputStream() {
		return session.getOutputStream();
	}

	@Override
	public void close() throws TransportException {
		try {
			session.close();
		} catch (IOException e) {
			throw new TransportException(String.valueOf(e.getMessage()));
		}
	}
}

package libs;

import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import net.schmizz.sshj.common.Message;
import net.schmizz.sshj.common.SSHPacket;
import net.schmizz.sshj.connection.ConnectionException;
import net.schmizz.sshj.connection.channel.direct.AbstractDirectChannel;
import net.schmizz.sshj.transport.TransportException;

/**
 * A channel that this side opens on an SshClient's connection (RFC 4254 section 5.1). The open
 * message is the project's own (buildOpenPayload, which subclasses extend with their fields) and
 * goes out through writer; the channel's data flow is sshj's.
 */
public abstract class DirectChannel extends AbstractDirectChannel {
	public final SshClient session;
	public final Writer writer = new Writer();
	public final LocalWindow window = new LocalWindow();

	protected DirectChannel(SshClient session, String type, Charset charset) {
		super(session.client.getConnection(), type, charset);
		this.session = session;
	}

	/** CHANNEL_OPEN with the type, this channel's id, its window and its largest packet. */
	public ByteBuf buildOpenPayload() {
		final ByteBuf payload = new ByteBuf();
		payload.put(new byte[] {Message.CHANNEL_OPEN.toByte()});
		payload.putString(getType(), Charsets2.UTF_8);
		payload.putNumber(getID());
		payload.putNumber(getLocalWinSize());
		payload.putNumber(getLocalMaxPacketSize());
		return payload;
	}

	/** Sends the open message and waits until the server confirms or refuses the channel. */
	public final class Writer {
		public void write(ByteBuf payload) throws TransportException, ConnectionException {
			final SSHPacket packet = new SSHPacket(Message.fromByte(payload.bytes[payload.position]));
			packet.putRawBytes(payload.bytes, payload.position + 1, payload.length - payload.position - 1);
			trans.write(packet);
			openEvent.await(conn.getTimeoutMs(), TimeUnit.MILLISECONDS);
		}
	}

	/** The window this side grants: growing it tells the server with a WINDOW_ADJUST. */
	public final class LocalWindow {
		public void setWindow(long size) throws TransportException {
			final long more = size - lwin.getSize();
			if (more > 0) {
				trans.write(new SSHPacket(Message.CHANNEL_WINDOW_ADJUST).putUInt32(getRecipient()).putUInt32(more));
				lwin.expand(more);
			}
		}
	}
}

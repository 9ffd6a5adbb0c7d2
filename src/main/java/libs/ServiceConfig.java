package libs;

import java.io.IOException;

import net.schmizz.sshj.common.Message;
import net.schmizz.sshj.common.SSHPacket;
import net.schmizz.sshj.transport.Transport;

/** The SSH transport of a connection, which encrypts and sends the messages (sshj's). */
public final class ServiceConfig {
	public final Transport transport;

	public ServiceConfig(Transport transport) {
		this.transport = transport;
	}

	public void send(SshPacket packet) throws TransferException {
		final SSHPacket out = new SSHPacket(Message.fromByte(packet.data[packet.offset]));
		out.putRawBytes(packet.data, packet.offset + 1, packet.available() - 1);
		try {
			transport.write(out);
		} catch (IOException e) {
			throw new TransferException(String.valueOf(e.getMessage()));
		}
	}
}

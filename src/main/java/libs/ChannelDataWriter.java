package libs;

/**
 * The data buffer of a ChannelOutputStream: one CHANNEL_DATA packet whose header (message number,
 * recipient, length) takes the first height bytes; the rest are the buffered data bytes.
 */
public final class ChannelDataWriter {
	public final ChannelOutputStream owner;
	public SshPacket bitmap;
	public final int height = 9;

	public ChannelDataWriter(ChannelOutputStream owner) {
		this.owner = owner;
		reset();
	}

	private void reset() {
		bitmap = new SshPacket(MessageType.CHANNEL_DATA);
		bitmap.writeInt(0);
		bitmap.writeInt(0);
	}

	/** Sends all buffered bytes. */
	public void writeAll(boolean wait) throws TransferException {
		writeBytes(wait, bitmap.writePosition - height);
	}

	/** Sends the first count buffered bytes in packets the window and packet limit allow. */
	public void writeBytes(boolean wait, int count) throws TransferException {
		final RetryingAction window = owner.settings;
		int offset = height;
		while (count > 0) {
			final int n = Math.min(count, window.maxPacketSize);
			final SshPacket packet = new SshPacket(MessageType.CHANNEL_DATA);
			packet.writeInt(owner.channel.recipient);
			packet.putBytes(offset, n, bitmap.data);
			window.handleTick(n);
			owner.transport.send(packet);
			offset += n;
			count -= n;
		}
		final SshPacket rest = bitmap;
		reset();
		bitmap.setBuffer(offset, rest.writePosition - offset, rest.data);
	}
}

/*
 * Writes the body of an SMB2 READ request: a 49-byte structure holding the read length and file
 * offset, with the data object's fields written between them and the trailing counts.
 */
package libs;

public final class Smb2ReadRequest extends SizedSmbRequest {
	public final KdfParams data;
	public final long offset;

	public Smb2ReadRequest(Dialect dialect, KdfParams data, long sessionId, long treeId,
						   long offset, int payloadSize) {
		super(49, dialect, Command.SMB2_READ, sessionId, treeId, payloadSize);
		this.data = data;
		this.offset = offset;
	}

	@Override
	public final void writeBody(PacketWriter packetWriter) {
		packetWriter.writeUInt16(structureSize);
		// Padding and flags bytes, both zero.
		packetWriter.writeByte((byte) 0);
		packetWriter.writeByte((byte) 0);
		// The length is capped by the credits on the header, so with 2 credits a size of 200000 is
		// cut to 131072.
		packetWriter.writeUInt32(Math.min(size, ((PacketHeader) target).credits * 65536));
		packetWriter.writeUInt64(offset);
		data.writeTo(packetWriter);
		// In the standard layout this is the minimum count, followed by the channel, remaining
		// bytes, channel info offset and length, and one buffer byte.
		packetWriter.writeUInt32(1L);
		packetWriter.writeUInt32(0L);
		packetWriter.writeUInt32(0L);
		packetWriter.writeUInt16(0);
		packetWriter.writeUInt16(0);
		packetWriter.writeByte((byte) 0);
	}
}

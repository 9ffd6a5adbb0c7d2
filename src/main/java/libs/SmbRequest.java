/*
 * Builds one of two SMB2 request bodies, chosen by mode: 0 is a close carrying KdfParams and 1 is
 * a tree connect carrying a SessionKey2 path. writeBody writes the body for the mode. parse reads
 * mode 0 itself and hands other modes to the base parse.
 */
package libs;

public final class SmbRequest extends ChunkParser {
	public final byte mode;
	public Object payload;

	public SmbRequest() {
		super();
		this.mode = (byte) 0;
	}

	public SmbRequest(long j, long j2, KdfParams kdfParams, Dialect dialect) {
		super(24, dialect, Command.SMB2_CLOSE, j, j2);
		this.mode = (byte) 0;
		this.payload = kdfParams;
	}

	public SmbRequest(Dialect dialect, SessionKey2 treePath, long j) {
		super(9, dialect, Command.SMB2_TREE_CONNECT, j, 0);
		this.mode = (byte) 1;
		this.payload = treePath;
	}

	@Override
	public void parse(PacketWriter packetWriter) throws BufferException {
		switch (this.mode) {
			// Reads and discards the close reply fields: two shorts, 4 reserved bytes, four file
			// times, two longs and 4 raw bytes.
			case 0:
				packetWriter.readShort();
				packetWriter.readShort();
				packetWriter.skip(4);
				SmbFileTime.read(packetWriter);
				SmbFileTime.read(packetWriter);
				SmbFileTime.read(packetWriter);
				SmbFileTime.read(packetWriter);
				ValueReader valueReader = packetWriter.reader;
				valueReader.readLong(packetWriter);
				valueReader.readLong(packetWriter);
				packetWriter.readRaw(4);
				return;
			default:
				super.parse(packetWriter);
				return;
		}
	}

	@Override
	public final void writeBody(PacketWriter packetWriter) {
		byte b = this.mode;
		Object obj = this.payload;
		switch (b) {
			case 0:
				// structureSize is 24 from the close constructor, followed by flags 1 and 4
				// reserved bytes.
				packetWriter.writeShort(this.structureSize);
				packetWriter.writeShort(1);
				packetWriter.writeReserved4();
				((KdfParams) obj).writeTo(packetWriter);
				return;
			default:
				packetWriter.writeShort(this.structureSize);
				packetWriter.writeReserved2();
				// Path offset 72 is the 64-byte SMB2 header plus this 8-byte fixed part of four
				// 2-byte fields.
				packetWriter.writeShort(72);
				String d = ((SessionKey2) obj).toString();
				// Path length in bytes, two per UTF-16 char, so a 10-char path gives 20.
				packetWriter.writeShort(d.length() * 2);
				packetWriter.writeString(d, Encodings.UTF16);
				return;
		}
	}
}

/*
 * Reads a header (two skipped bytes, a kind byte, one skipped byte, a count int, a discarded int,
 * four skipped bytes), keeps the buffer and moves readPosition to kind.
 */
package libs;

public final class HeaderRecord2 extends ChunkParser {
	public int count;
	public byte[] payload;
	public int kind;

	@Override
	public final void parse(PacketWriter rw) throws BufferException {
		rw.skip(2);
		byte kind = rw.readByte();
		rw.skip(1);
		count = rw.readInt();
		rw.readInt();
		rw.skip(4);
		this.kind = kind;
		payload = rw.buffer;
		rw.readPosition = kind;
	}
}

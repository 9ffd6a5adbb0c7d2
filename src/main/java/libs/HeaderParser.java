/*
 * Reads a fixed-layout header from a PacketWriter and keeps the region it points to: after 24
 * bytes of fixed fields it reads two offset and length pairs and skips 8 bytes, then consumes the
 * first region and copies the second into data; a zero length leaves data as it was.
 */
package libs;

public final class HeaderParser extends ChunkParser {
    public byte[] data;

    @Override // libs.ChunkParser
    public final void parse(PacketWriter writer) {
        writer.skip(2);
        writer.skip(2);
        writer.readInt();
        writer.readBytes(8, new byte[8]);
        writer.readBytes(8, new byte[8]);
        int firstOffset = writer.readInt();
        int firstLength = writer.readInt();
        int dataOffset = writer.readInt();
        int dataLength = writer.readInt();
        writer.skip(4);
        writer.skip(4);
        if (firstLength > 0) {
            writer.readPosition = firstOffset;
            writer.consume(firstLength);
        }
        if (dataLength > 0) {
            writer.readPosition = dataOffset;
            byte[] bArr = new byte[dataLength];
            writer.readBytes(dataLength, bArr);
            this.data = bArr;
        }
    }
}

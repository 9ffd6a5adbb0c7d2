/*
 * Parses a record by skipping two bytes, reading a 16-bit value and a size, moving readPosition to
 * that value, then copying size bytes into data.
 */
package libs;

public final class ByteDataRecord extends ChunkParser {
    public byte[] data;

    @Override
    public final void parse(PacketWriter packetWriter) {
        packetWriter.skipBytes(2);
        int limit = packetWriter.reader.readUInt16(packetWriter);
        int readSize = packetWriter.readSize();
        packetWriter.readPosition = limit;
        byte[] bytes = new byte[readSize];
        packetWriter.readFully(readSize, bytes);
        this.data = bytes;
    }
}

package libs;

public final class ByteDataRecord extends ChunkParser {
    public byte[] data;

    @Override
    public final void readData(PacketWriter packetWriter) {
        packetWriter.skipBytes(2);
        int limit = packetWriter.lengthCodec.decodeLength(packetWriter);
        int readSize = packetWriter.readSize();
        packetWriter.limit = limit;
        byte[] bytes = new byte[readSize];
        packetWriter.readFully(readSize, bytes);
        this.data = bytes;
    }
}

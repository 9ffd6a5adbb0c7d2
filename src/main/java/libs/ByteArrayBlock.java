package libs;

public final class ByteArrayBlock extends ChunkParser {
    public byte[] data;

    /**
     * Skips two bytes, then reads the output buffer's offset and size. The bytes are read only
     * for a positive offset, and size must fit in what follows the offset.
     */
    @Override
    public final void parse(PacketWriter r) {
        r.skip(2);
        int l = r.reader.readUInt16(r);
        int size = r.readInt();
        if (l > 0) {
            r.readPosition = l;
            if (size < 0 || size > r.remaining()) {
                throw new IllegalArgumentException("Invalid block size: " + size);
            }
            byte[] data = new byte[size];
            r.readBytes(size, data);
            this.data = data;
        }
    }
}

package libs;

/**
 * The responses whose bodies carry nothing the client keeps. The kind picks the layout: 1 ECHO,
 * 2 LOCK and 4 TREE_DISCONNECT have a structure size and two reserved bytes, 3 SET_INFO only the
 * structure size; kind 0, CHANGE_NOTIFY, has an output buffer, which is kept in output.
 */
public final class Smb2EmptyResponse extends ChunkParser {
    public final byte kind;
    public byte[] output;

    public Smb2EmptyResponse() {
        this((byte) 0);
    }

    public Smb2EmptyResponse(byte kind) {
        this.kind = kind;
    }

    @Override
    public void parse(PacketWriter buffer) {
        switch (this.kind) {
            case 0: {
                buffer.skip(2);
                int offset = buffer.reader.readUInt16(buffer);
                int length = buffer.readInt();
                if (length > 0) {
                    buffer.readPosition = ((PacketHeader) this.target).headerStart + offset;
                    this.output = buffer.readBytes(length);
                }
                return;
            }
            case 3:
                buffer.skip(2);
                return;
            default:
                buffer.skip(2);
                buffer.skip(2);
        }
    }
}

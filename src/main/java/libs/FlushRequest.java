package libs;

/** SMB2 FLUSH: the request names the file by its id; the response has no content. */
public final class FlushRequest extends ChunkParser {
    public KdfParams fileId;

    public FlushRequest() {
    }

    public FlushRequest(long sessionId, long treeId, KdfParams fileId, Dialect dialect) {
        super(24, dialect, Command.SMB2_FLUSH, sessionId, treeId);
        this.fileId = fileId;
    }

    @Override
    public void writeBody(PacketWriter buffer) {
        buffer.putUInt16(this.structureSize);
        buffer.putReserved(2);
        buffer.putReserved(4);
        this.fileId.writeTo(buffer);
    }

    @Override
    public void parse(PacketWriter buffer) {
        buffer.skip(2);
        buffer.skip(2);
    }
}

package libs;

/**
 * The SMB2 QUERY_INFO request for one file: info type 1 asks for file information of
 * fileInfoClass, type 2 for file system information of fsInfoClass.
 */
public final class QueryInfoRequest extends SizedSmbRequest {
    public final KdfParams fileId;
    public final int infoType;
    public final int fileInfoClass;
    public final int fsInfoClass;

    public QueryInfoRequest(Dialect dialect, long sessionId, long treeId, KdfParams fileId, int infoType, int fileInfoClass, int fsInfoClass) {
        super(41, dialect, Command.SMB2_QUERY_INFO, sessionId, treeId, SINGLE_CREDIT_PAYLOAD);
        this.fileId = fileId;
        this.infoType = infoType;
        this.fileInfoClass = fileInfoClass;
        this.fsInfoClass = fsInfoClass;
    }

    @Override
    public void writeBody(PacketWriter buffer) {
        buffer.putUInt16(this.structureSize);
        buffer.putByte((byte) this.infoType);
        buffer.putByte((byte) (this.infoType == 2 ? this.fsInfoClass : this.fileInfoClass));
        buffer.putUInt32(Math.min(this.size, Math.max(1, ((PacketHeader) this.target).credits) * SINGLE_CREDIT_PAYLOAD));
        // No input buffer: offset and length stay zero.
        buffer.putUInt16(0);
        buffer.putReserved(2);
        buffer.putUInt32(0L);
        // Additional information and flags.
        buffer.putUInt32(0L);
        buffer.putUInt32(0L);
        this.fileId.writeTo(buffer);
        buffer.putByte((byte) 0);
    }
}

package libs;

/** The SMB2 TREE_DISCONNECT request: a structure size and two reserved bytes. */
public final class SessionRequest extends ChunkParser {
    public SessionRequest(Dialect dialect, long sessionId, long treeId) {
        super(4, dialect, Command.SMB2_TREE_DISCONNECT, sessionId, treeId);
    }

    @Override
    public void writeBody(PacketWriter buffer) {
        buffer.putUInt16(this.structureSize);
        buffer.putReserved(2);
    }
}

package libs;

public final class Smb2CancelRequest extends ResultEnvelope {

    public Smb2CancelRequest(Dialect dialect, long sessionId, long treeId, long asyncId) {
        super(4, dialect, Command.SMB2_CANCEL, sessionId, 0L);
        ((PacketHeader) this.packet).processId = treeId;
        // A nonzero asyncId sets header flag bit 0x2 and carries the id. A zero asyncId keeps the
        // plain header.
        if (asyncId != 0L) {
            PacketHeader header = (PacketHeader) this.packet;
            header.flags |= 2L;
            header.asyncId = asyncId;
        }
    }

    @Override
    public void writeBody(PacketWriter ms) {
        ms.writeReserved();
        ms.writeShort(2);
    }

    @Override
    public void writeTail(PacketWriter ms) {
        ms.writeInt(this.command);
        ms.alignToEight();
    }

    public Smb2CancelRequest() {}

}

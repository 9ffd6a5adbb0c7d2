/*
 * Builds an SMB2 CANCEL request on top of ChunkParser and sets the header fields for the ids it is
 * given. Its body holds the structure size and a reserved field, and a separate tail method writes
 * the size as an int followed by eight-byte alignment.
 */
package libs;

public final class Smb2CancelRequest extends ChunkParser {

    public Smb2CancelRequest(Dialect dialect, long sessionId, long treeId, long asyncId) {
        super(4, dialect, Command.SMB2_CANCEL, sessionId, 0L);
        ((PacketHeader) this.target).processId = treeId;
        // An asyncId of 0 leaves the request synchronous. Any other value sets flag bit 2 and
        // stores the async id.
        if (asyncId != 0L) {
            PacketHeader header = (PacketHeader) this.target;
            header.flags |= 2L;
            header.asyncId = asyncId;
        }
    }

    @Override
    public void writeBody(PacketWriter ms) {
        ms.writeShort(this.structureSize);
        ms.writeReserved();
    }

    public void writeTail(PacketWriter ms) {
        ms.writeInt(this.structureSize);
        // Padding after the int keeps the next data on an eight-byte boundary.
        ms.alignToEight();
    }

    public Smb2CancelRequest() {}

}

package libs;

public class Smb2Packet extends Request4 {

    public Smb2Packet(PacketWriter data) {
        super(new PacketHeader(), data);
    }

    public Smb2Packet(byte[] data) {
        super(new PacketHeader(), data);
    }

    public final long getMessageId() {
        return ((PacketHeader) target).messageId;
    }

    /** True when another packet of a compounded response follows this one. */
    public final boolean hasSessionId() {
        return ((PacketHeader) target).nextCommand != 0;
    }

    /** This packet's bytes, from its header to the end of the buffer. */
    public final byte[] getBytes() {
        PacketWriter buffer = (PacketWriter) data;
        return java.util.Arrays.copyOfRange(buffer.buffer, ((PacketHeader) target).headerStart, buffer.writePosition);
    }

    /** The bytes of the packet that follows this one in a compounded response. */
    public final byte[] nextPacketBytes() {
        PacketWriter buffer = (PacketWriter) data;
        int start = ((PacketHeader) target).headerStart + ((PacketHeader) target).nextCommand;
        return java.util.Arrays.copyOfRange(buffer.buffer, start, buffer.writePosition);
    }

    public boolean isTransform() {
        // True only for ByteSequenceCopy instances.
        return this instanceof ByteSequenceCopy;
    }

    public final boolean isAsyncPending() {
        // Requires both the async flag and status 259.
        return ColorMath.hasFlag(((PacketHeader) target).flags, PacketFlag.SMB2_FLAGS_ASYNC_COMMAND) && ((PacketHeader) target).status == 259L;
    }

    public final boolean isOplockBreak() {
        // A message id of -1 together with the oplock-break command marks an unsolicited break.
        return ((PacketHeader) target).messageId == -1L && ((PacketHeader) target).command == Command.SMB2_OPLOCK_BREAK;
    }

    public final boolean isError() {
        // Status 259 is excluded, so a reply matching isAsyncPending is not an error.
        return NtStatus.isFailure(((PacketHeader) target).status) && ((PacketHeader) target).status != 259L;
    }

    public Smb2Packet unwrap() {
        // Returns null for the last packet of a chain. Otherwise it builds the next packet from
        // the bytes at the next-command offset.
        if (!hasSessionId()) {
            return null;
        }
        return new Smb2Packet(nextPacketBytes());
    }

    @Override
    public final String toString() {
        return new StringBuilder().append(((PacketHeader) target).command).append(" with message id << ").append(((PacketHeader) target).messageId).append(" >>").toString();
    }
}

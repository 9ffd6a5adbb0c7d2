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

    public final boolean hasSessionId() {
        return ((PacketHeader) target).sessionId != 0;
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
        return ((PacketHeader) target).messageId == -1L && ((PacketHeader) target).command == Smb2Command.SMB2_OPLOCK_BREAK;
    }

    public final boolean isError() {
        // Status 259 is excluded, so a reply matching isAsyncPending is not an error.
        return NtStatus.isFailure(((PacketHeader) target).status) && ((PacketHeader) target).status != 259L;
    }

    public Smb2Packet unwrap() {
        // Returns null when the header carries no session id. Otherwise it rebuilds a packet from
        // the payload.
        if (!hasSessionId()) {
            return null;
        }
        return new Smb2Packet((PacketWriter) data);
    }

    @Override
    public final String toString() {
        return new StringBuilder().append(((PacketHeader) target).command).append(" with message id << ").append(((PacketHeader) target).messageId).append(" >>").toString();
    }
}

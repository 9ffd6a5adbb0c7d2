package libs;

public final class ByteSequenceCopy extends Smb2Packet {
    @Override
    public final Smb2Packet unwrap() {
        // Only compounded packets unwrap. Otherwise the result is null.
        if (hasSessionId()) {
            return new ByteSequenceCopy(nextPacketBytes());
        }
        return null;
    }

    public ByteSequenceCopy(PacketWriter writer) {
        super(writer);
    }

    public ByteSequenceCopy(byte[] data) {
        super(data);
    }
}

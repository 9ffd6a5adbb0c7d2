package libs;

public final class ByteSequenceCopy extends Smb2Packet {
    @Override
    public final Smb2Packet unwrap() {
        // Only packets with a session id unwrap. Otherwise the result is null.
        if (hasSessionId()) {
            return new ByteSequenceCopy((PacketWriter) buffer);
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

package libs;

/**
 * The 52-byte SMB3 transform header ahead of an encrypted message: the AEAD tag, the nonce, the
 * length of the message it wraps and the session that encrypted it.
 */
public final class EncryptedHeader extends RequestTarget {
    public static final byte[] PROTOCOL_ID = {(byte) 0xFD, 'S', 'M', 'B'};

    public byte[] signature;
    public byte[] nonce;
    /** The length of the encrypted message that follows the header. */
    public int length;
    public int flags;
    public long sessionId;
    /** Bytes 20 to 52 of the header, which the cipher authenticates. */
    public byte[] associatedData;

    @Override
    public void bind(PacketWriter buffer) {
        byte[] protocolId = buffer.readBytes(4);
        if (protocolId[0] != PROTOCOL_ID[0] || protocolId[1] != 'S' || protocolId[2] != 'M' || protocolId[3] != 'B') {
            throw new BufferException("Not an SMB3 transform header");
        }
        this.signature = buffer.readBytes(16);
        int start = buffer.readPosition;
        this.nonce = buffer.readBytes(16);
        this.length = buffer.readInt();
        buffer.readUInt16();
        this.flags = buffer.readUInt16();
        this.sessionId = buffer.reader.readUInt64(buffer);
        this.associatedData = java.util.Arrays.copyOfRange(buffer.buffer, start, buffer.readPosition);
    }
}

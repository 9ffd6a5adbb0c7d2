package libs;

/**
 * The 64-byte SMB2 packet header. bind reads it from a received buffer, writeTo writes it ahead of
 * a request's body; numbers are little-endian. In a request, credits is the credit charge and
 * creditRequest the credits asked for; in a response, creditRequest holds the credits granted.
 */
public final class PacketHeader extends RequestTarget {
    public static final byte[] PROTOCOL_ID = {(byte) 0xFE, 'S', 'M', 'B'};
    public static final int STRUCTURE_SIZE = 64;
    public static final byte[] ZERO_SIGNATURE = new byte[16];

    /** Where the header starts in the buffer it was read from. */
    public int headerStart;
    public Dialect dialect;
    public int credits;
    public long status;
    public Command command;
    public int creditRequest;
    public long flags;
    public int nextCommand;
    public long messageId;
    public long asyncId;
    public long processId;
    public long treeId;
    public long sessionId;
    public byte[] signature = ZERO_SIGNATURE;

    @Override
    public void bind(PacketWriter buffer) {
        this.headerStart = buffer.readPosition;
        byte[] protocolId = buffer.readBytes(4);
        if (protocolId[0] != PROTOCOL_ID[0] || protocolId[1] != 'S' || protocolId[2] != 'M' || protocolId[3] != 'B') {
            throw new BufferException("Not an SMB2 packet");
        }
        buffer.readUInt16();
        this.credits = buffer.readUInt16();
        this.status = buffer.reader.readUInt32(buffer);
        this.command = Command.fromValue(buffer.readUInt16());
        this.creditRequest = buffer.readUInt16();
        this.flags = buffer.reader.readUInt32(buffer);
        this.nextCommand = buffer.readInt();
        this.messageId = buffer.reader.readUInt64(buffer);
        if ((this.flags & PacketFlag.SMB2_FLAGS_ASYNC_COMMAND.value) != 0) {
            this.asyncId = buffer.reader.readUInt64(buffer);
        } else {
            this.processId = buffer.reader.readUInt32(buffer);
            this.treeId = buffer.reader.readUInt32(buffer);
        }
        this.sessionId = buffer.reader.readUInt64(buffer);
        this.signature = buffer.readBytes(16);
    }

    /** Writes the header of a request; the signature stays zero until the packet is signed. */
    public void writeTo(PacketWriter buffer) {
        this.headerStart = buffer.writePosition;
        buffer.putRawBytes(4, PROTOCOL_ID);
        buffer.putUInt16(STRUCTURE_SIZE);
        // SMB 2.0.2 has no credit charge: the field is reserved there.
        buffer.putUInt16(this.dialect == null || this.dialect.supportsMultiCredit() ? this.credits : 0);
        buffer.putUInt32(0L);
        buffer.putUInt16(this.command.value);
        buffer.putUInt16(this.creditRequest);
        buffer.putUInt32(this.flags);
        buffer.putUInt32(this.nextCommand);
        buffer.putUInt64(this.messageId);
        if ((this.flags & PacketFlag.SMB2_FLAGS_ASYNC_COMMAND.value) != 0) {
            buffer.putUInt64(this.asyncId);
        } else {
            buffer.putUInt32(this.processId);
            buffer.putUInt32(this.treeId);
        }
        buffer.putUInt64(this.sessionId);
        buffer.putRawBytes(16, ZERO_SIGNATURE);
    }
}

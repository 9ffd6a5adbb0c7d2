package libs;

/**
 * An SMB2 message: the 64-byte header (target, a PacketHeader) and the body. A request writes its
 * body in writeBody after the header; a response is filled by read, which takes the header and
 * buffer of a received packet and hands the body to parse, or by readError for an error reply.
 */
public class ChunkParser extends Request4 {

    /** One credit covers 64 KiB of payload. */
    public static final int SINGLE_CREDIT_PAYLOAD = 65536;

    public int structureSize;
    /** The ErrorData bytes of an error reply, else null. */
    public byte[] errorData;
    /** The error data of an error reply read item by item, else null. */
    public CreateResponse body;

    public ChunkParser() {
        super(new PacketHeader());
    }

    public ChunkParser(int structureSize, Dialect dialect, Command command, long sessionId, long treeId) {
        super(new PacketHeader());
        this.structureSize = structureSize;
        PacketHeader header = (PacketHeader) this.target;
        header.dialect = dialect;
        header.command = command;
        header.sessionId = sessionId;
        header.treeId = treeId;
    }

    /** The payload size the message needs credits for. */
    public int getSize() {
        return SINGLE_CREDIT_PAYLOAD;
    }

    /** Writes the header and then the body. */
    public final void write(PacketWriter buffer) {
        this.data = buffer;
        ((PacketHeader) this.target).writeTo(buffer);
        writeBody(buffer);
    }

    /** Writes the body of a request. */
    public void writeBody(PacketWriter buffer) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " is not sent");
    }

    /** Reads a reply's body. */
    public void parse(PacketWriter buffer) throws BufferException {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " is not received");
    }

    /** Takes the received packet's header and reads its body. */
    public final void read(Smb2Packet packet) throws BufferException {
        this.target = packet.getHeader();
        this.data = packet.getBuffer();
        parse((PacketWriter) this.data);
    }

    /** Reads the SMB2 ERROR body (structure size, context count, reserved, byte count, error data). */
    public final void readError(Smb2Packet packet) throws BufferException {
        this.target = packet.getHeader();
        PacketWriter buffer = packet.getBuffer();
        this.data = buffer;
        buffer.readUInt16();
        int contexts = buffer.readByte() & 0xFF;
        buffer.skip(1);
        int count = buffer.readInt();
        this.errorData = buffer.readBytes(Math.max(0, Math.min(count, buffer.remaining())));
        this.body = new CreateResponse(this.errorData, contexts);
    }
}

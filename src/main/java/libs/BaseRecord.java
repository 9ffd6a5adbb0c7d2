package libs;

/**
 * A connection-oriented DCE/RPC PDU (packetType 0 request, 2 response, 3 fault, 11 bind, 12 bind
 * ack, 13 bind nak): the 16-byte common header, the request or response header, then the body that
 * the subclass writes and reads.
 */
public abstract class BaseRecord {
    public int packetType = -1;
    public int flags;
    public int fragmentLength;
    public int callId;
    public int allocHint;
    public int result;

    public abstract int getOperationNumber();

    public abstract void write(DataStream stream);

    public abstract void read(DataStream stream) throws DcerpcFaultException;

    /** The fault or bind-rejection status as an exception; null on success. */
    public CertException getError() {
        return result != 0 ? new CertException(result) : null;
    }

    /** Version 5.0, type, flags, little-endian ASCII data representation, lengths and call id. */
    public void encodeHeader(DataStream stream) {
        stream.writeByte(5);
        stream.writeByte(0);
        stream.writeByte(packetType);
        stream.writeByte(flags);
        stream.writeInt(0x00000010);
        stream.writeShort(fragmentLength);
        stream.writeShort(0);
        stream.writeInt(callId);
    }

    public void decodeHeader(DataStream stream) throws DcerpcFaultException {
        if (stream.readByte() != 5 || stream.readByte() != 0) {
            throw new DcerpcFaultException("DCERPC version not supported");
        }
        packetType = stream.readByte();
        flags = stream.readByte();
        if (stream.readInt() != 0x00000010) {
            throw new DcerpcFaultException("Data representation not supported");
        }
        fragmentLength = stream.readShort() & 0xFFFF;
        if (stream.readShort() != 0) {
            throw new DcerpcFaultException("DCERPC authentication not supported");
        }
        callId = stream.readInt();
    }

    /** The whole PDU; a request gets alloc_hint, context 0 and the operation number before the body. */
    public void encode(DataStream stream) {
        int start = stream.index;
        stream.index = start + 16;
        if (packetType == 0) {
            stream.writeInt(0);
            stream.writeShort(0);
            stream.writeShort(getOperationNumber());
        }
        write(stream);
        fragmentLength = stream.index - start;
        int end = stream.index;
        stream.index = start;
        encodeHeader(stream);
        if (packetType == 0) {
            allocHint = fragmentLength - 24;
            stream.writeInt(allocHint);
        }
        stream.index = end;
    }

    /** The answer: a response body, a fault status or a bind answer. */
    public void decode(DataStream stream) throws DcerpcFaultException {
        decodeHeader(stream);
        if (packetType != 12 && packetType != 2 && packetType != 3 && packetType != 13) {
            throw new DcerpcFaultException("Unexpected ptype: " + packetType);
        }
        if (packetType == 2 || packetType == 3) {
            allocHint = stream.readInt();
            stream.readShort();
            stream.readShort();
        }
        if (packetType == 3 || packetType == 13) {
            result = packetType == 13 ? stream.readShort() : stream.readInt();
        } else {
            read(stream);
        }
    }
}

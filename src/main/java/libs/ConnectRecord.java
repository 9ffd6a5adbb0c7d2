package libs;

/**
 * The DCE/RPC bind: asks for the binding's interface (uuid, major.minor) over NDR (transfer syntax
 * 8a885d04-1ceb-11c9-9fe8-08002b104860 v2); the bind ack's result is checked in read.
 */
public final class ConnectRecord extends BaseRecord {
    public final BindingInfo binding;
    public final DcerpcPipe pipe;

    public ConnectRecord(BindingInfo binding, DcerpcPipe pipe) {
        this.binding = binding;
        this.pipe = pipe;
        this.packetType = 11;
        this.flags = 3;
    }

    @Override
    public int getOperationNumber() {
        return 0;
    }

    @Override
    public void write(DataStream stream) {
        stream.writeShort(4280);
        stream.writeShort(4280);
        stream.writeInt(0);
        stream.writeByte(1);
        stream.writeByte(0);
        stream.writeShort(0);
        stream.writeShort(0);
        stream.writeByte(1);
        stream.writeByte(0);
        new Uuid(binding.uuid).encode(stream);
        stream.writeShort(binding.major);
        stream.writeShort(binding.minor);
        ServiceIds.uuid.encode(stream);
        stream.writeInt(2);
    }

    /** The bind ack: fragment sizes, association group, secondary address, then the result. */
    @Override
    public void read(DataStream stream) throws DcerpcFaultException {
        stream.readShort();
        stream.readShort();
        stream.readInt();
        int addressLength = stream.readShort() & 0xFFFF;
        stream.index += addressLength;
        stream.align(4);
        stream.readByte();
        stream.align(4);
        result = stream.readShort();
        stream.readShort();
        stream.index += 20;
    }
}

package libs;

/**
 * The SMB2 file information classes that are both read back and set (MS-FSCC section 2.4): kind 0
 * FileModeInformation (16), 1 FileAllocationInformation (19), 2 FileBasicInformation (4), which
 * is set with every time and the attributes 0, "leave unchanged".
 */
public final class InfoCodec implements FileInfoCodec, PacketDispatcher {
    private static final int[] CLASSES = {16, 19, 4};

    public final byte kind;

    public InfoCodec(byte kind) {
        this.kind = kind;
    }

    @Override
    public int infoSize() {
        return CLASSES[kind];
    }

    @Override
    public int getPriority() {
        return CLASSES[kind];
    }

    @Override
    public Object read(PacketWriter reader) throws BufferException {
        switch (kind) {
            case 0:
                return new EmptyMessage(reader.reader.readUInt32(reader));
            case 1:
                return new LongValue(reader.reader.readLong(reader));
            default:
                return new BufferSource();
        }
    }

    @Override
    public void dispatch(Object info, PacketWriter writer) {
        switch (kind) {
            case 0:
                writer.writeUInt32(((EmptyMessage) info).mode);
                return;
            case 1:
                writer.writeUInt64(((LongValue) info).value);
                return;
            default:
                // Creation, last access, last write and change time, the attributes, 4 reserved.
                writer.writeUInt64(0L);
                writer.writeUInt64(0L);
                writer.writeUInt64(0L);
                writer.writeUInt64(0L);
                writer.writeUInt32(0L);
                writer.writeUInt32(0L);
        }
    }
}

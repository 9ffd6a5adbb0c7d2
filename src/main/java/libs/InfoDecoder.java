package libs;

import java.nio.charset.StandardCharsets;

/**
 * Reads the SMB2 file information records that MessageCodecRegistry registers, one information
 * class per kind (MS-FSCC section 2.4). Query-info records keep no fields, except the standard
 * information (kind 2, MessageCodecRegistry.readReply). Directory records (kinds 3 to 8 and 10)
 * give the offset to the next record and the file name, which is UTF-16LE at a fixed place per
 * class, after its length at offset 60 (offset 8 for the names-only class).
 */
public final class InfoDecoder implements FileInfoCodec, FileInfoClass {
    /** Information class by kind. */
    private static final int[] CLASSES = {6, 34, 5, 3, 1, 2, 37, 38, 12, 8, 60, 17, 18, 7, 22};
    /** Offset of the file name in a directory record, by kind (0: not a directory class). */
    private static final int[] NAME_OFFSETS = {0, 0, 0, 94, 64, 68, 104, 80, 12, 0, 88, 0, 0, 0, 0};

    public final byte kind;

    public InfoDecoder(byte kind) {
        this.kind = kind;
    }

    @Override
    public int infoSize() {
        return CLASSES[kind];
    }

    @Override
    public int getValue() {
        return CLASSES[kind];
    }

    @Override
    public Object decode(PacketWriter reader) {
        return read(reader);
    }

    @Override
    public Object read(PacketWriter reader) throws BufferException {
        switch (kind) {
            case 0:
                return new NoOpCallback();
            case 1:
                return new ReplyMessage();
            case 2:
                return MessageCodecRegistry.readReply(reader);
            case 9:
                return new NoOpSink();
            case 11:
                return new CloseSink();
            case 12:
                return new FlushSink();
            case 13:
                return new DataRecord();
            case 14:
                return new NullSink();
            default:
                break;
        }
        int start = reader.readPosition;
        long next = reader.reader.readUInt32(reader);
        reader.readPosition = start + (kind == 8 ? 8 : 60);
        int nameLength = (int) reader.reader.readUInt32(reader);
        reader.readPosition = start + NAME_OFFSETS[kind];
        byte[] name = new byte[nameLength];
        reader.readRawBytes(nameLength, name);
        String fileName = new String(name, StandardCharsets.UTF_16LE);
        switch (kind) {
            case 3:
                return new SeekSink(next, fileName);
            case 4:
                return new DeleteSink(next, fileName);
            case 5:
                return new NamedTimestamp(next, fileName);
            case 6:
                return new OpenSink(next, fileName);
            case 7:
                return new TimeoutException2(next, fileName);
            case 8:
                return new QuerySink(next, fileName);
            default:
                return new JoinRequest(next, fileName);
        }
    }
}

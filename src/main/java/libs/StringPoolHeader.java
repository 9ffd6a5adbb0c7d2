package libs;

/**
 * Header of the binary XML string pool chunk: after the common fields come the string count, the
 * style count (0), the flags (0, UTF-16 strings), the offset of the string data and that of the
 * style data (0, none). StringPoolBuilder.prepare fills the counts and sizes.
 */
public final class StringPoolHeader extends HeaderRecord {
    public int stringCount;
    public int stringsStart;

    public StringPoolHeader() {
        super(ResChunkType.StringPool);
    }

    @Override
    public void writeExtra(LittleEndianWriter writer) {
        writer.writeInt(stringCount);
        writer.writeInt(0);
        writer.writeInt(0);
        writer.writeInt(stringsStart);
        writer.writeInt(0);
    }
}

package libs;

/**
 * The index root ($INDEX_ROOT, type 0x90) attribute of an NTFS folder index, read where it lies in
 * the file record: the int at 0x14 is the offset of its value, whose first 16 bytes describe the
 * index blocks and are followed by the root's node header. entryIndex and blockIndex cache the
 * views RecordIterator makes of the node header and of that description.
 */
public final class MobiHeader extends ByteBufferReader {
    public final NtfsIndex source;
    public IndexCache entryIndex;
    public IndexCache blockIndex;

    public MobiHeader(NtfsIndex source, ByteBufferReader attribute) {
        super(attribute, 0);
        this.source = source;
    }
}

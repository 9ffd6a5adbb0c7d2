package libs;

/**
 * A view of the int fields of an NTFS index. Over an index root, kind 0 is its node header (the
 * first entry's offset at 0, from the header itself) and kind 1 its value head (the index block
 * size at 8, clusters per block at 12); over an index block (KeyedBlock) it is the node header at
 * 0x18.
 */
public final class IndexCache extends ByteBufferReader {

    public IndexCache(MobiHeader header, byte kind) {
        super(header, header.getInt32(0x14) + (kind == 0 ? 16 : 0));
    }

    public IndexCache(KeyedBlock block) {
        super(block, 0x18);
    }

    public int getOffset(int index) {
        return getInt32(index);
    }
}

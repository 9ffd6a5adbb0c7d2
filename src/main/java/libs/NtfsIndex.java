package libs;

import java.util.ArrayList;

/**
 * The file name index ($I30) of an NTFS folder record: the entries of its index root and, below
 * them, of the index blocks in its index allocation. entries lists every file entry in tree
 * order.
 */
public final class NtfsIndex {
    public final FileRecord record;
    public final NetInfo volume;
    /** RecordIterator's cached index root and index allocation (see load). */
    public MobiHeader header;
    public BlockLoader blockLoader;

    public NtfsIndex(FileRecord record) {
        this.record = record;
        this.volume = record.parent;
    }

    /** The index root (0x90) as a MobiHeader or the index allocation (0xA0) as a BlockLoader; null without it. */
    public Object load(int type) {
        for (Object attribute : record.getAttributes()) {
            TextChunkReader reader = (TextChunkReader) attribute;
            if (reader.entryCount == type && type == 0x90 && reader instanceof ResourceAttribute) {
                return new MobiHeader(this, reader);
            }
            if (reader.entryCount == type && type == 0xA0 && reader instanceof FileRecord.NonResident) {
                return new BlockLoader(this, (FileRecord.NonResident) reader);
            }
        }
        return null;
    }

    public ArrayList<MobiRecord> entries() {
        ArrayList<MobiRecord> list = new ArrayList<>();
        TextChunkReader root = record.getAttribute(0x90);
        if (!(root instanceof ResourceAttribute)) {
            return list;
        }
        int value = root.getInt16(0x14);
        int blockSize = root.getInt32(value + 0x08);
        // The node header follows the 16-byte root header; its entry offset counts from itself.
        int header = value + 0x10;
        collect(root, header + root.getInt32(header), blockSize, list);
        return list;
    }

    private void collect(ByteBufferReader buffer, int start, int blockSize, ArrayList<MobiRecord> list) {
        IndexEntryIterator it = new IndexEntryIterator(this, buffer, start);
        while (it.hasNext()) {
            MobiRecord entry = (MobiRecord) it.next();
            int flags = entry.getInt32(12);
            if ((flags & 0x01) != 0) {
                long vcn = entry.getInt64(entry.getInt16(8) - 8);
                ByteBufferReader block = readBlock(vcn, blockSize);
                if (block != null) {
                    collect(block, 0x18 + block.getInt32(0x18), blockSize, list);
                }
            }
            if ((flags & 0x02) == 0) {
                list.add(entry);
            }
        }
    }

    /** One INDX block of the index allocation, its update sequence undone; null without one. */
    private ByteBufferReader readBlock(long vcn, int blockSize) {
        TextChunkReader allocation = null;
        for (Object attribute : record.getAttributes()) {
            TextChunkReader reader = (TextChunkReader) attribute;
            if (reader.entryCount == 0xA0 && reader instanceof FileRecord.NonResident) {
                allocation = reader;
            }
        }
        if (allocation == null) {
            return null;
        }
        // Blocks are counted in clusters, or in 512-byte units when a block is smaller than one.
        long unit = blockSize >= volume.blockSize ? volume.blockSize : 512;
        byte[] bytes = new byte[blockSize];
        ((FileRecord.NonResident) allocation).read(vcn * unit, blockSize, bytes);
        FileRecord block = new FileRecord(volume, record.referenceNumber, bytes);
        return block.getInt32(0) == 0x58444E49 ? block : null; // "INDX"
    }
}

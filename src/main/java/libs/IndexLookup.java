package libs;

/** The IDXT block of a MOBI index record: "IDXT" and one 2-byte offset for each index entry. */
public final class IndexLookup extends ContentRange {
    public final int[] offsets;

    public IndexLookup(byte[] block, long start, long end, int count) {
        super(start, end);
        ByteReader.verify(ByteReader.readString(0, 4, block), null);
        int n = Math.max(0, Math.min(count, (block.length - 4) / 2));
        this.offsets = new int[n];
        for (int i = 0; i < n; i++) {
            offsets[i] = ByteReader.readInt(4 + 2 * i, 2, block);
        }
    }
}

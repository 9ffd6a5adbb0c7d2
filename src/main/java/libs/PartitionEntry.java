package libs;

/**
 * One partition of a partition table: its type byte (0x07 exFAT/NTFS, 0xEE a GPT's protective
 * entry...), its first block and its length in blocks.
 */
public final class PartitionEntry {
    public final int type;
    public final long start;
    public final long length;

    public PartitionEntry(int type, long start, long length) {
        this.type = type;
        this.start = start;
        this.length = length;
    }

    public final long getStart() {
        return start;
    }

    public final long getLength() {
        return length;
    }

    @Override
    public String toString() {
        return "PartitionEntry[type=0x" + Integer.toHexString(type) + ", start=" + start + ", length=" + length + "]";
    }
}

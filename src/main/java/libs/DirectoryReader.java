package libs;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Walks the 32-byte entries of an exFAT folder along its cluster chain. The caller loads the
 * first cluster into buffer; accept goes on from there to the end marker or the chain's end and
 * hands the visitor the bitmap (0x81), up-case table (0x82) and label (0x83) entries and each
 * file entry set (0x85 with its stream and name entries), with its name and times read.
 */
public final class DirectoryReader {
    public final EntryLocation chain;
    public final BlockLayout layout;
    public final ByteBuffer buffer;
    public long cluster;
    public ExFatUpcaseTable upcaseTable;

    public DirectoryReader(EntryLocation chain) {
        this.chain = chain;
        this.layout = chain.volume;
        this.buffer = ByteBuffer.allocate(layout.size()).order(ByteOrder.LITTLE_ENDIAN);
        this.cluster = chain.firstCluster;
    }

    /** Loads the next cluster of the chain; false at its end. */
    private boolean advance() {
        cluster = chain.nextCluster(cluster);
        if (AppUtils.isSpecialValue(cluster)) {
            return false;
        }
        buffer.clear();
        layout.table.storage.read(buffer, layout.positionOf(cluster));
        buffer.clear();
        return true;
    }

    public void accept(FsVolume visitor) {
        int clusterSize = buffer.capacity();
        int pos = 0;
        while (true) {
            if (pos >= clusterSize) {
                if (!advance()) {
                    return;
                }
                pos = 0;
            }
            int type = buffer.get(pos) & 0xFF;
            if (type == 0) {
                return;
            }
            switch (type) {
                case 0x81:
                    visitor.foundBitmap(buffer.getInt(pos + 20) & 0xFFFFFFFFL, buffer.getLong(pos + 24));
                    break;
                case 0x82:
                    visitor.foundUpcaseTable(buffer.getInt(pos + 20) & 0xFFFFFFFFL, buffer.getLong(pos + 24));
                    break;
                case 0x83: {
                    int length = Math.min(buffer.get(pos + 1) & 0xFF, 11);
                    char[] chars = new char[length];
                    for (int i = 0; i < length; i++) {
                        chars[i] = buffer.getChar(pos + 2 + i * 2);
                    }
                    visitor.foundLabel(new String(chars));
                    break;
                }
                case 0x85: {
                    int slots = Math.min((buffer.get(pos + 1) & 0xFF) + 1, 20);
                    long offset = layout.positionOf(cluster) + pos;
                    ByteBuffer set = ByteBuffer.allocate(640).order(ByteOrder.LITTLE_ENDIAN);
                    for (int s = 0; s < slots; s++) {
                        if (pos >= clusterSize) {
                            if (!advance()) {
                                return;
                            }
                            pos = 0;
                        }
                        System.arraycopy(buffer.array(), pos, set.array(), s * 32, 32);
                        pos += 32;
                    }
                    set.limit(slots * 32);
                    DirectoryEntry2 entry = new DirectoryEntry2(set, offset);
                    int nameLength = set.get(0x23) & 0xFF;
                    char[] name = new char[nameLength];
                    for (int i = 0; i < nameLength && 0x40 + (i / 15) * 32 + 2 + (i % 15) * 2 < slots * 32; i++) {
                        name[i] = set.getChar(0x40 + (i / 15) * 32 + 2 + (i % 15) * 2);
                    }
                    entry.name = new String(name);
                    set.position(8);
                    entry.times = ExFatTime.read(set);
                    set.rewind();
                    visitor.foundNode(entry);
                    continue;
                }
                default:
                    break;
            }
            pos += 32;
        }
    }
}

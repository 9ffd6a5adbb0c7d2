package libs;

/**
 * An exFAT volume's shared state: its layout, cluster bitmap, up-case table and label (kind 0,
 * what every EntryLocation of the volume uses). Kind 1 is the visitor of the root folder that
 * finds the bitmap, up-case table and label entries; DirectoryReader.accept calls the found*
 * members for the entries it meets (InlineCallback takes the file entries).
 */
public class FsVolume {
    public final BlockLayout layout;
    public final byte kind;
    public ExFatUpcaseTable upcaseTable;
    public ClusterBitmap bitmap;
    public String label;

    public FsVolume(BlockLayout layout, byte kind) {
        this.layout = layout;
        this.kind = kind;
    }

    /** The 16-bit hash of a name's up-cased UTF-16 units that a stream entry stores. */
    public static int nameHash(ExFatUpcaseTable upcaseTable, String name) {
        int hash = 0;
        for (int i = 0; i < name.length(); i++) {
            char c = upcaseTable.toUpperCase(name.charAt(i));
            hash = (((hash << 15) | (hash >> 1)) + (c & 0xFF)) & 0xFFFF;
            hash = (((hash << 15) | (hash >> 1)) + (c >> 8)) & 0xFFFF;
        }
        return hash;
    }

    public void foundBitmap(long startCluster, long size) {
        if (kind == 1 && bitmap == null) {
            bitmap = new ClusterBitmap(startCluster, layout);
        }
    }

    public void foundUpcaseTable(long startCluster, long size) {
        if (kind == 1) {
            upcaseTable = ExFatUpcaseTable.load(layout, startCluster, size);
        }
    }

    public void foundLabel(String label) {
        if (kind == 1) {
            this.label = label;
        }
    }

    /** A file or folder entry set; the root visitor does not need them. */
    public void foundNode(DirectoryEntry2 entry) {
    }
}

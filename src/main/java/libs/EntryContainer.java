package libs;

/**
 * SHARE_INFO_1_CONTAINER: the count and the array of share entries of a share enumeration. A
 * request sends it empty; the reply fills items.
 */
public final class EntryContainer extends ImageCrypto {
    public int count;
    public SnapshotSource[] items = new SnapshotSource[0];

    /** Entries read, then a pointer to the array: the fixed parts of all entries, then their strings. */
    @Override
    public void accept(DataStream stream) throws DcerpcFaultException {
        count = stream.readInt();
        if (stream.readInt() == 0) {
            items = new SnapshotSource[0];
            return;
        }
        stream = stream.deferred;
        int n = stream.readInt();
        if (n < 0 || n > 0xFFFF) {
            throw new DcerpcFaultException("invalid array conformance " + n);
        }
        items = new SnapshotSource[n];
        int[] namePointers = new int[n];
        int[] remarkPointers = new int[n];
        for (int i = 0; i < n; i++) {
            items[i] = new SnapshotSource();
            namePointers[i] = stream.readInt();
            items[i].second = stream.readInt();
            remarkPointers[i] = stream.readInt();
        }
        for (int i = 0; i < n; i++) {
            if (namePointers[i] != 0) {
                items[i].first = stream.readString();
            }
            if (remarkPointers[i] != 0) {
                items[i].third = stream.readString();
            }
        }
        if (count > n) {
            count = n;
        }
    }

    /** An empty container: count 0 and a null array. */
    @Override
    public void handle(DataStream stream) {
        stream.writeInt(0);
        stream.writeInt(0);
    }
}

package libs;

/**
 * DFS_INFO_200_CONTAINER: the count and the names of the DFS roots a server holds (one pointer
 * per entry, then the strings).
 */
public final class SubBlock {
    public int count;
    public String[] names = new String[0];

    /** An empty container: count 0 and a null array. */
    public void writeTo(DataStream stream) {
        stream.writeInt(0);
        stream.writeInt(0);
    }

    public void readFrom(DataStream stream) throws DcerpcFaultException {
        count = stream.readInt();
        if (stream.readInt() == 0) {
            names = new String[0];
            return;
        }
        stream = stream.deferred;
        int n = stream.readInt();
        if (n < 0 || n > 0xFFFF) {
            throw new DcerpcFaultException("invalid array conformance " + n);
        }
        names = new String[n];
        int[] namePointers = new int[n];
        for (int i = 0; i < n; i++) {
            namePointers[i] = stream.readInt();
        }
        for (int i = 0; i < n; i++) {
            if (namePointers[i] != 0) {
                names[i] = stream.readString();
            }
        }
        if (count > n) {
            count = n;
        }
    }
}

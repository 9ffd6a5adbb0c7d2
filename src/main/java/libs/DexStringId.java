package libs;

/** One dex string_id item: the string's index and the file offset of its data. */
public final class DexStringId {
    public final int index;
    public final long offset;

    public DexStringId(int index, long offset) {
        this.index = index;
        this.offset = offset;
    }
}

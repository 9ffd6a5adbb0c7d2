package libs;

/** One entry of a tag directory: its numeric tag and its raw value bytes. */
public final class TagEntry {
    public final int tag;
    public final byte[] data;

    public TagEntry(int tag, byte[] data) {
        this.tag = tag;
        this.data = data;
    }
}

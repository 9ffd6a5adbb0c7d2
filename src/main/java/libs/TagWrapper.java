package libs;

/** A matched directory entry, handed on for decoding. */
public final class TagWrapper {
    public final TagEntry entry;

    public TagWrapper(TagEntry entry) {
        this.entry = entry;
    }
}

package libs;

/**
 * One record of a directory listing: the offset from this record to the next one (0 for the last)
 * and the entry's file name.
 */
public class NamedValue {
    public final long nextOffset;
    public final String name;

    public NamedValue(long nextOffset, String name) {
        this.nextOffset = nextOffset;
        this.name = name;
    }
}

package libs;

/**
 * An entry sorted by the index of its key (SortComparator2 kind 1).
 */
public final class IndexedEntry {
    /** What tells an entry's place: its index. */
    public interface Key {
        int index();
    }

    public final Key key;

    public IndexedEntry(Key key) {
        this.key = key;
    }
}

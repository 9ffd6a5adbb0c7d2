package libs;

/**
 * A section sorted by the index of its key (SortComparator2 kind 2).
 */
public final class IndexedSection {
    public final IndexedEntry.Key key;

    public IndexedSection(IndexedEntry.Key key) {
        this.key = key;
    }
}

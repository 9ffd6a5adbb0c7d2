package libs;

/**
 * The tag of one sortable column header (SQLite editor, text filter bar): its column index and
 * its sort state (0 unsorted, 1 ascending, 2 descending).
 */
public final class SortTag {
    public int column;
    public byte state;
}

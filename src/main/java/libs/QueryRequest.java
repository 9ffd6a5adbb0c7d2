package libs;

/**
 * How a listing is sorted and grouped. Sort modes come in pairs, even ascending and odd
 * descending: 0/1 name, 2/3 size, 4/5 date (4 newest first), 6/7 type, 8 image date, 9 shuffle.
 * The flags are stored per folder as the "sort_*" properties.
 */
public final class QueryRequest {
    public int sortMode;
    public boolean foldersFirst = true;
    public boolean filesFirst;
    public boolean dotFilesFirst;
    /** Natural order: digit runs compare as numbers, and name sections label by them. */
    public boolean alphanumeric = true;
    public boolean sections;
    /** Entries of a media category are grouped under their parent folder. */
    public boolean groupParents;
    public boolean groupAlbums;
    public boolean recursive;
    /** Pinned entries lead the list. */
    public boolean pinned;
    public boolean includeHidden = true;
    /** Flags of a media-store query: a fixed order, listed flat, descending, case-sensitive. */
    public boolean fixed;
    public boolean flat;
    public boolean descending;
    public boolean caseSensitive;
    /** Set while the query behind a listing still runs. */
    public volatile boolean running;

    public QueryRequest(int sortMode) {
        this.sortMode = sortMode;
    }

    /** A new request with the default settings: name ascending, folders first. */
    public static QueryRequest defaults() {
        return new QueryRequest(0);
    }

    public static QueryRequest createDefault() {
        return defaults();
    }

    public static QueryRequest create() {
        return defaults();
    }

    public static QueryRequest defaultOrder() {
        return defaults();
    }
}

package libs;

/**
 * One entry of an SMB2 FileNamesInformation directory listing (class 12): the offset to the next entry and the
 * file name.
 */
public final class QuerySink extends NamedValue {
    public QuerySink(long nextOffset, String name) {
        super(nextOffset, name);
    }
}

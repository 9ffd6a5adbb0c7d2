package libs;

/**
 * One entry of an SMB2 FileDirectoryInformation directory listing (class 1): the offset to the next entry and the
 * file name.
 */
public final class DeleteSink extends NamedValue {
    public DeleteSink(long nextOffset, String name) {
        super(nextOffset, name);
    }
}

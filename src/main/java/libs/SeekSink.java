package libs;

/**
 * One entry of an SMB2 FileBothDirectoryInformation directory listing (class 3): the offset to the next entry and the
 * file name.
 */
public final class SeekSink extends NamedValue {
    public SeekSink(long nextOffset, String name) {
        super(nextOffset, name);
    }
}

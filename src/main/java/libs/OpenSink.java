package libs;

/**
 * One entry of an SMB2 FileIdBothDirectoryInformation directory listing (class 37): the offset to the next entry and the
 * file name.
 */
public final class OpenSink extends NamedValue {
    public OpenSink(long nextOffset, String name) {
        super(nextOffset, name);
    }
}

package libs;

/**
 * One entry of an SMB2 FileIdExtdDirectoryInformation directory listing (class 60): the offset to the next entry and the
 * file name.
 */
public final class JoinRequest extends NamedValue {
    public JoinRequest(long nextOffset, String name) {
        super(nextOffset, name);
    }
}

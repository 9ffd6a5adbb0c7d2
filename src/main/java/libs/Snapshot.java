package libs;

/**
 * A share of a server as a directory entry: name (first), share type (second) and remark (third).
 * getType gives 8 for a disk share, 32 for a print queue and 16 for an IPC share.
 */
public abstract class Snapshot implements FileEntry2 {
    public String first;
    public int second;
    public String third;

    @Override
    public int getType() {
        switch (second & 0xFFFF) {
            case 1:
                return 32;
            case 3:
                return 16;
            default:
                return 8;
        }
    }

    @Override
    public long lastModified() {
        return 0L;
    }

    /** Read-only directory. */
    @Override
    public int getAttributes() {
        return 0x11;
    }

    @Override
    public String getName() {
        return first;
    }

    @Override
    public long length() {
        return 0L;
    }

    @Override
    public String toString() {
        return first + (third == null || third.isEmpty() ? "" : " (" + third + ")");
    }
}

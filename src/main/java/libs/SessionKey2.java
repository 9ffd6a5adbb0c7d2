package libs;

/** A path on an SMB server: host, share and the path inside the share (null for the share itself). */
public final class SessionKey2 {
    public final String hostname;
    public final String shareName;
    public final String path;

    public SessionKey2(String hostname, String shareName, String path) {
        this.hostname = hostname;
        this.shareName = shareName;
        this.path = path == null ? null : path.replace('/', '\\');
    }

    /** A path below parent's share: path is appended to the parent's path. */
    public SessionKey2(SessionKey2 parent, String path) {
        this(parent.hostname, parent.shareName, parent.path == null || parent.path.isEmpty() ? path : parent.path + "\\" + path);
    }

    /** The UNC form, \\host\share\path. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("\\\\").append(this.hostname);
        if (this.shareName != null && !this.shareName.isEmpty()) {
            sb.append('\\').append(this.shareName);
            if (this.path != null && !this.path.isEmpty()) {
                sb.append('\\').append(this.path);
            }
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SessionKey2)) {
            return false;
        }
        SessionKey2 other = (SessionKey2) o;
        return java.util.Objects.equals(this.hostname, other.hostname) && java.util.Objects.equals(this.shareName, other.shareName) && java.util.Objects.equals(this.path, other.path);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(this.hostname, this.shareName, this.path);
    }
}

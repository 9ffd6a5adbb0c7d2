/*
 * Immutable listing entry for a remote file or folder: it holds a name, parent path, size,
 * modified time and directory flag and returns them through CloudItem2's accessors.
 */
package libs;

public final class RemoteEntry extends CloudItem2 {

    public final long size;
    public final boolean isDir;
    public final String name;
    public final String parent;
    public final long modified;

    public RemoteEntry(long modified, long size, String name, String parent, boolean isDir) {
        this.name = name;
        this.parent = parent;
        this.isDir = isDir;
        this.modified = modified;
        this.size = size;
    }

    @Override
    public final boolean isDirectory() {
        return isDir;
    }

    @Override
    public final long getModified() {
        // A timestamp of 1000 or less counts as unknown and is reported as the current time, so
        // the result changes on each call.
        return modified > 1000 ? modified : System.currentTimeMillis();
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final String getRemotePath() {
        // The full remote path joins parent and name through StringUtils2.joinPath.
        return StringUtils2.joinPath(parent, name);
    }

    @Override
    public final long getSize() {
        return size;
    }
}

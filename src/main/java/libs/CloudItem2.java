package libs;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A file or folder as a cloud or network storage reports it. NetFileSystem turns each one into a
 * FileEntry7; a storage's item class overrides what its server tells, and the rest stays unknown
 * (null, 0, false).
 */
public abstract class CloudItem2 {

    public abstract boolean isDirectory();

    /** The last segment of the remote path, unless the item knows its name. */
    public String getName() {
        String path = getRemotePath();
        return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** Modification time in milliseconds. */
    public abstract long getModified();

    /** Size in bytes; negative when the server does not tell. */
    public abstract long getSize();

    /** The item's id or path on the server. */
    public String getRemotePath() {
        return null;
    }

    /** A display name that differs from the file name, if any. */
    public String getLabel() {
        return null;
    }

    public String getHash() {
        return null;
    }

    public String getMimeType() {
        return null;
    }

    public String getOwner() {
        return null;
    }

    public String getGroup() {
        return null;
    }

    public String getPermissions() {
        return null;
    }

    public String getComment() {
        return null;
    }

    public String getLink() {
        return null;
    }

    public String getAttributes() {
        return null;
    }

    /** Width and height as Integers, optionally followed by a Long duration; null when unknown. */
    public Object[] getDimensions() {
        return null;
    }

    /** Whether the item is shared; null when the server does not tell. */
    public AtomicBoolean getFlags() {
        return null;
    }
}

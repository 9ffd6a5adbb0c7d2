/*
 * File list entry whose ordering, equality and hash code all rest on one hash of the name,
 * computed at construction. Entries with equal name hashes compare equal whatever their path, and
 * changing the mutable displayName never affects this.
 */
package libs;

public final class FileEntry3 implements Comparable {
    public final java.lang.String name, path, mimeType;
    public final boolean hidden;
    public java.lang.String displayName;
    public final boolean virtual;
    public final boolean readOnly;

    public final int hash;

    public FileEntry3(java.lang.String name, java.lang.String path, boolean hidden,
                      java.lang.String displayName, boolean virtual, boolean readOnly, java.lang.String mimeType) {
        this.name = name;
        this.path = path;
        this.hidden = hidden;
        this.displayName = displayName;
        this.virtual = virtual;
        this.readOnly = readOnly;
        this.mimeType = mimeType;
        this.hash = TextHelper.hash(name);
    }

    @Override
    public final int compareTo(java.lang.Object another) {
        // Orders by hash value, not by the name's text. The cast throws ClassCastException for an
        // argument of another type.
        return Integer.compare(this.hash, ((FileEntry3) another).hash);
    }

    @Override
    public final boolean equals(java.lang.Object obj) {
        return obj instanceof FileEntry3
                && ((FileEntry3) obj).hash == this.hash;
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }



}

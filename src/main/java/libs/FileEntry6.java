/*
 * Immutable record of one file entry, built once from its owner, name, path, sizes and flags and
 * read back through static accessors. The constructor also asks ThumbnailLoader.getTargetSize for
 * a range based on size_ and the owner, and keeps its two halves as firstIndex and lastIndex. Each
 * accessor returns a single field, and the field it returns is noted at each accessor below.
 */
package libs;

public final class FileEntry6 {

    public final java.lang.String path;
    public final boolean selected, expanded, directory, hidden, readOnly;
    public final ResultCallback4 type;
    public final FileEntry7 item;
    public final long size, lastIndexOf;
    public final java.lang.String name;
    public final RequestContext owner;
    public final int firstIndex, lastIndex;

    public FileEntry6(final RequestContext owner, final java.lang.String name, final FileEntry7 item, final boolean selected_, long size, long size_,
               java.lang.String path,
               final boolean directory, final ResultCallback4 type, final boolean isFtpRoot, final boolean readOnly,
               final boolean expanded) {

        this.name = name;
        this.path = path;
        this.owner = owner;
        // size receives the size_ argument while lastIndexOf receives size, so the two long
        // parameters land crosswise.
        this.size = size_;
        this.item = item;
        this.lastIndexOf = size;
        this.directory = directory;
        this.type = type;
        // hidden holds the isFtpRoot argument.
        this.hidden = isFtpRoot;
        this.readOnly = readOnly;
        this.selected = selected_;

        // The result is read at indexes 0 and 1, so getTargetSize must return at least two
        // elements.
        final int[] range = ThumbnailLoader.getTargetSize(size_, owner);

        firstIndex = range[0];
        lastIndex = range[1];

        this.expanded = expanded;
    }

    /**
     * Returns size, which came from the size_ argument.
     */
    public static long getName(FileEntry6 entry) {
        return entry.size;
    }

    public static boolean getPath(FileEntry6 entry) {
        return entry.selected;
    }

    public static boolean getExpanded(FileEntry6 entry) {
        return entry.expanded;
    }

    public static boolean getDirectory(FileEntry6 entry) {
        return entry.directory;
    }

    public static FileEntry7 getItem(FileEntry6 entry) {
        return entry.item;
    }

    public static RequestContext getOwner(FileEntry6 entry) {
        return entry.owner;
    }

    public static boolean getReadOnly(FileEntry6 entry) {
        return entry.readOnly;
    }

    /**
     * Returns hidden, the isFtpRoot flag given to the constructor.
     */
    public static boolean getType(FileEntry6 entry) {
        return entry.hidden;
    }

    public static java.lang.String getHidden(FileEntry6 entry) {
        return entry.name;
    }

    public static ResultCallback4 getModified(FileEntry6 entry) {
        return entry.type;
    }

    /**
     * Returns lastIndexOf, set from the constructor's size argument.
     */
    public static long getSelected(FileEntry6 entry) {
        return entry.lastIndexOf;
    }

    public static java.lang.String getFirstIndex(FileEntry6 entry) {
        return entry.path;
    }

    public static int getLastIndex(FileEntry6 entry) {
        return entry.lastIndex;
    }

    public static int getFirstIndex2(FileEntry6 entry) {
        return entry.firstIndex;
    }

}

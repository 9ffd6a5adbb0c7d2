/*
 * Record of a file-like entry whose ordering, equality and hash depend on priority alone; every
 * other field is ignored by them.
 */
package libs;

public final class SortableItem implements Comparable {
    public long lastModified;
    public long size;
    public java.lang.String hash;
    public java.lang.String parentPath;
    public java.lang.String displayName;
    public java.lang.String name;
    public java.lang.String path;
    public ContentInfo2 extra;
    public final int priority;
    public int flags;

    public SortableItem(int priority) {
        this.priority = priority;
    }

    @Override
    public final int compareTo(java.lang.Object obj) {
        // Subtraction gives a negative result when this priority is lower; for example, 2 against
        // 5 gives -3, so lower priorities sort first.
        return this.priority - ((SortableItem) obj).priority;
    }

    @Override
    public final boolean equals(java.lang.Object obj) {
        // Items with the same priority are equal even when their paths differ, so a hash set keeps
        // only one item per priority.
        return (obj instanceof SortableItem) && (((SortableItem) obj).priority == this.priority);
    }

    @Override
    public final int hashCode() {
        return this.priority;
    }
}

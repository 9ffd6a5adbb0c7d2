/*
 * Walks one column of an SsdpSocketMap row by row, and can remove the row it just returned.
 */
package libs;

import java.util.Iterator;

public final class IndexedIterator implements Iterator {
    public final SsdpSocketMap arrayList;
    public boolean canRemove = false;
    public final int column;
    public int cursor = 0;
    public int size;

    public IndexedIterator(SsdpSocketMap ssdpSocketMap, int columnIndex) {
        this.arrayList = ssdpSocketMap;
        this.column = columnIndex;
        // Row count is taken once here, and remove lowers it to match.
        this.size = ssdpSocketMap.size();
    }

    @Override
    public final boolean hasNext() {
        return this.cursor < this.size;
    }

    @Override
    public final java.lang.Object next() {
        java.lang.Object obj = this.arrayList.get(this.cursor, this.column);
        this.cursor++;
        this.canRemove = true;
        return obj;
    }

    @Override
    public final void remove() {
        if (this.canRemove) {
            // Stepping back means the row that shifts into the removed slot is not skipped.
            // Example: after returning row 2, cursor 3 becomes 2 and row 2 is removed.
            this.cursor--;
            this.size--;
            this.canRemove = false;
            this.arrayList.removeAt(this.cursor);
            return;
        }
        // Calling remove before next, or twice in a row, throws IllegalStateException.
        ErrorThrower.throwIllegalStateEmpty();
    }
}

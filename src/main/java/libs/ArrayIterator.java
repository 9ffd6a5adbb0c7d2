/*
 * Walks a fixed array from index 0 forward: hasNext compares index with the array length, and
 * nextItem returns the current slot and then advances.
 */
package libs;

public final class ArrayIterator extends BaseIterator {
    public final Object[] items;
    public int index;

    public ArrayIterator(Object[] objArr) {
        super((byte) 0);
        this.items = objArr;
        this.index = 0;
    }

    @Override
    public final Object nextItem() {
        int i = this.index;
        this.index = i + 1;
        return this.items[i];
    }

    @Override
    public final boolean hasNext() {
        return this.index < this.items.length;
    }
}

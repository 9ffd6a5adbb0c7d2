package libs;

/**
 * A growable list of ints: values holds the items in its first size slots, and callers may read
 * and write both fields directly.
 */
public final class IntArrayList {
    public int[] values = new int[16];
    public int size;

    /** Makes room for count more items past size. */
    public final void ensureCapacity(int count) {
        int needed = size + count;
        if (needed > values.length) {
            int[] grown = new int[Math.max(needed, values.length * 2)];
            System.arraycopy(values, 0, grown, 0, size);
            values = grown;
        }
    }

    /** Opens count zeroed slots at index, moving the items from there up. */
    public final void insertRange(int index, int count) {
        if (index < 0 || index > size) {
            outOfBounds(index);
        }
        ensureCapacity(count);
        System.arraycopy(values, index, values, index + count, size - index);
        java.util.Arrays.fill(values, index, index + count, 0);
        size += count;
    }

    /** Drops count items starting at index. */
    public final void removeRange(int index, int count) {
        if (index < 0 || index + count > size) {
            outOfBounds(index);
        }
        System.arraycopy(values, index + count, values, index, size - index - count);
        size -= count;
    }

    public final void outOfBounds(int index) {
        throw new IndexOutOfBoundsException("index " + index + ", size " + size);
    }
}

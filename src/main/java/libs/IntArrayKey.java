/*
 * Wraps an int array so it can serve as a key. Equality is delegated to DeviceInfo.arraysEqual.
 */
package libs;

/**
 * Compares and hashes an int[] by its contents.
 */
public final class IntArrayKey {

    public final int[] values;

    public IntArrayKey(int[] values) {
        this.values = DeviceInfo.copyArray(values);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof IntArrayKey)) return false;
        final IntArrayKey that = (IntArrayKey) obj;
        return DeviceInfo.arraysEqual(this.values, that.values);
    }

    @Override
    public final int hashCode() {
        final int[] values = this.values;
        if (values == null) return 0;

        // The hash is seeded with length + 1 and folded from the last element to the first. For
        // {1, 2}: 3, then 257*3 ^ 2 = 769, then 257*769 ^ 1 = 197632; a null array gives 0.
        int hash = values.length + 1;
        for (int i = values.length - 1; i >= 0; i--) hash = 257 * hash ^ values[i];
        return hash;
    }

}

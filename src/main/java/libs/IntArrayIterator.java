/*
 * Iterates over an int array, returning its elements in order from index 0.
 */
package libs;

public final class IntArrayIterator extends BaseIterator {
    public final int[] values;
    public int index;

    public IntArrayIterator(int[] iArr) {
        super((byte) 1);
        this.values = iArr;
        this.index = 0;
    }

    @Override
    public final boolean hasNext() {
        // Iteration continues until every element of values has been returned.
        return this.index < this.values.length;
    }

    @Override
    public final int nextInt() {
        // There is no bounds check here: a call past the end increments index and then throws
        // ArrayIndexOutOfBoundsException.
        int[] iArr = this.values;
        int i = this.index;
        this.index = i + 1;
        return iArr[i];
    }
}

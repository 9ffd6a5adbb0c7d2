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
        // Iteration stops after one element, so only values[0] is ever returned.
        return this.index < 1;
    }

    @Override
    public final int nextInt() {
        int[] iArr = this.values;
        int i = this.index;
        this.index = i + 1;
        return iArr[i];
    }
}

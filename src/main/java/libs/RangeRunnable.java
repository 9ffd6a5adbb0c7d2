/*
 * Defers a LongReducer.updateFlags call over a fixed start and end index until the runnable is
 * run.
 */
package libs;

public final class RangeRunnable implements Runnable {
    public final int endIndex;
    public final int startIndex;

    public RangeRunnable(RangeOwner owner, int start, int end) {
        this.startIndex = start;
        this.endIndex = end;
    }

    @Override
    public final void run() {
        LongReducer.updateFlags(this.startIndex, this.endIndex);
    }
}

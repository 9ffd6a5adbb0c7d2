package libs;

/**
 * Immutable pair of longs; both values are fixed at construction.
 */
public final class LongPair {
    public final long lower;
    public final long upper;

    public LongPair(long lower, long upper) {
        this.lower = lower;
        this.upper = upper;
    }
}

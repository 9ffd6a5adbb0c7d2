/*
 * Pairs a RefEntry with a long position; both fields can be reassigned.
 */
package libs;

public final class RefLongPair {
    public RefEntry ref;
    public long position;

    public RefLongPair(RefEntry refEntry, long j) {
        this.ref = refEntry;
        this.position = j;
    }
}

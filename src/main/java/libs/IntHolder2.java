/*
 * Immutable holder for a single int fixed at construction.
 */
package libs;

public final class IntHolder2 {
    public final int value;

    public IntHolder2(int i) {
        this.value = i;
    }
}

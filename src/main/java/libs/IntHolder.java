/*
 * Immutable holder for one int value fixed at construction.
 */
package libs;

public final class IntHolder {

    public final int value;

    public IntHolder(int someValue) {
        super();
        value = someValue;
    }

}

/*
 * Holds a single int value that is set once in the constructor.
 */
package libs;

public final class IntBox {
    public final int value;


    public IntBox(final int value) {
        this.value = value;
    }
}

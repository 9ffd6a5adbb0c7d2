/*
 * Mutable int holder that starts at 2 unless another value is given.
 */
package libs;

public final class Counter {

    public int value = 2;

    public Counter() {
    }

    public Counter(int value) {
        this.value = value;
    }
}

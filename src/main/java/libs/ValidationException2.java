/*
 * Checked exception with an optional message and no extra state.
 */
package libs;

public final class ValidationException2 extends Exception {

    public ValidationException2() {
    }

    public ValidationException2(String msg) {
        super(msg);
    }
}

/*
 * Unchecked ClassCastException subclass with one fixed message about digest length.
 */
package libs;

public final class DigestLengthMismatchException extends ClassCastException {
    public DigestLengthMismatchException() {
        super("digestLength inappropriate in other");
    }
}

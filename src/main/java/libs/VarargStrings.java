/*
 * Entry keeping the given varargs array itself, not a copy.
 */
package libs;

public final class VarargStrings extends AbstractEntry {
    public final String[] values;

    public VarargStrings(String... values) {
        this.values = values;
    }
}

/*
 * Immutable pair of a name string and a value string.
 */
package libs;

public final class StringPair {
    public final java.lang.String name;
    public final java.lang.String value;

    public StringPair(java.lang.String name, java.lang.String value) {
        this.name = name;
        this.value = value;
    }
}

/*
 * Pairs a name with a boolean flag; both fields are final and set once.
 */
package libs;

public final class NameFlagPair {
    public final boolean flag;
    public final java.lang.String name;

    public NameFlagPair(java.lang.String str, boolean z) {
        this.name = str;
        this.flag = z;
    }
}

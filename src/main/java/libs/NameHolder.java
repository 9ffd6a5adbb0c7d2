/*
 * Holds one name string, fixed at construction.
 */
package libs;

public final class NameHolder {
    public final java.lang.String name;
    
    public NameHolder(final java.lang.String name) {
        this.name = name;
    }
}

/*
 * Immutable pair that binds a name to the MediaSource it refers to.
 */
package libs;

public final class NamedRef {
    public final MediaSource target;
    public final String name;

    public NamedRef(String name, MediaSource target) {
        this.name = name;
        this.target = target;
    }
}

/*
 * Holds a name and a CommentInfo target in two final fields, set once by the constructor.
 */
package libs;

public final class NameTarget {
    public final java.lang.String name;
    public final CommentInfo target;

    public NameTarget(java.lang.String name, CommentInfo target) {
        this.name = name;
        this.target = target;
    }
}

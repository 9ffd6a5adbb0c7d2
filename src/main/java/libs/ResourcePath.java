/*
 * Holds a name, suffix and parent, and joins parent and name into one path. The mode chooses both
 * the name check and the join rule.
 */
package libs;

public final class ResourcePath {
    public final byte mode;
    public final java.lang.String name;
    public final java.lang.String suffix;
    public final java.lang.String parent;

    public ResourcePath(java.lang.String name, java.lang.String suffix, java.lang.String parent, byte mode) {
        this.mode = mode;
        switch (mode) {
            case 1:
                this.name = name;
                this.suffix = suffix;
                this.parent = parent;
                return;
            default:
                // Outside mode 1 an absolute name is refused, though the bare root "/" is allowed.
                if (name.startsWith("/") && !name.equals("/")) {
                    ErrorThrower.throwIllegalArgumentMessage("Invalid name ".concat(name));
                    throw null;
                }
                this.name = name;
                this.suffix = suffix;
                this.parent = parent;
                return;
        }
    }

    public final java.lang.String resolvePath() {
        byte mode = this.mode;
        java.lang.String parent = this.parent;
        java.lang.String name = this.name;
        switch (mode) {
            case 0:
                // Mode 0 adds a slash only when neither side supplies one: parent "a" and name "b"
                // give "a/b", while parent "/" gives "/b".
                if (!parent.endsWith("/") && !name.startsWith("/")) {
                    return parent.equals("/") ? StringConcat.joinTwo("/", name) : StringConcat.join(parent, "/", name);
                }
                return StringConcat.concatTwo(parent, name);
            default:
                // Other modes treat a null, empty or root parent as the root, so name "b" resolves
                // to "/b".
                if (parent == null || parent.isEmpty() || parent.equals("/")) {
                    return StringConcat.joinTwo("/", name);
                }
                return parent.endsWith("/") ? StringConcat.concatTwo(parent, name) : StringConcat.concatThree(parent, "/", name);
        }
    }
}

package libs;

/**
 * The style a docx paragraph, run or table refers to: its id and, when the styles part defines
 * it, its name.
 */
public final class StyleIdTarget {
    public final String styleId;
    public final NullableValue name;

    public StyleIdTarget(String styleId, NullableValue name) {
        this.styleId = styleId;
        this.name = name;
    }

    /** "Style ID: x", preceded by the quoted name when there is one; for warnings. */
    public String describe() {
        String id = "Style ID: " + styleId;
        return name.isPresent() ? "'" + name.get() + "' (" + id + ")" : id;
    }

    /**
     * The matching rule of a style mapping: an absent id or name matches anything, a given id
     * must be equal, a given name equal ignoring case. With no style, only a mapping that names
     * neither matches.
     */
    public static boolean matches(NullableValue styleId, NullableValue styleName, NullableValue style) {
        if (!style.isPresent()) {
            return !styleId.isPresent() && !styleName.isPresent();
        }
        StyleIdTarget target = (StyleIdTarget) style.get();
        if (styleId.isPresent() && !styleId.get().equals(target.styleId)) {
            return false;
        }
        return !styleName.isPresent()
                || target.name.isPresent() && ((String) styleName.get()).equalsIgnoreCase((String) target.name.get());
    }
}

/*
 * Immutable set of list view options. DEFAULT has an empty name, every flag false,
 * ThemeConfig.DEFAULT for both sort fields and a MultiFunction built with byte 29 as view style.
 */
package libs;

public final class ViewOptions {
    public final java.lang.String name;
    public static final ViewOptions DEFAULT;
    public final boolean hidden;
    public final boolean showHidden;
    public final boolean foldersFirst;
    public final ThemeConfig sortBy;
    public final ThemeConfig sortOrder;
    public final RelationMap viewStyle;

    static {
        ThemeConfig themeConfig = ThemeConfig.DEFAULT;
        DEFAULT = new ViewOptions("", false, themeConfig, themeConfig, false, false, new MultiFunction((byte) 29));
    }

    /**
     * Parameter order differs from field order: hidden comes before the two ThemeConfig values,
     * and showHidden and foldersFirst come after them.
     */
    public ViewOptions(java.lang.String name, boolean hidden, ThemeConfig sortBy, ThemeConfig sortOrder, boolean showHidden, boolean foldersFirst, RelationMap viewStyle) {
        this.name = name;
        this.hidden = hidden;
        this.sortBy = sortBy;
        this.sortOrder = sortOrder;
        this.showHidden = showHidden;
        this.foldersFirst = foldersFirst;
        this.viewStyle = viewStyle;
    }
}

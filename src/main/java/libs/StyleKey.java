package libs;

/**
 * The document side of a run (kind 0, "r") or table (kind 1, "table") style mapping: which style
 * id and name the element must have.
 */
public final class StyleKey implements FirstValue {
    public final NullableValue styleId;
    public final NullableValue styleName;
    public final byte kind;

    public StyleKey(NullableValue styleId, NullableValue styleName, byte kind) {
        this.styleId = styleId;
        this.styleName = styleName;
        this.kind = kind;
    }

    @Override
    public boolean matches(Object element) {
        if (kind == 0) {
            return element instanceof TextStyleFormatter
                    && StyleIdTarget.matches(styleId, styleName, ((TextStyleFormatter) element).defaultStyle);
        }
        return element instanceof TableRows && StyleIdTarget.matches(styleId, styleName, ((TableRows) element).items2);
    }
}

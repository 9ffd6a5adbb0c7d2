package libs;

/**
 * The document side of a paragraph style mapping ("p.Id[style-name='Name']:ordered-list(1)"):
 * the style id and name the paragraph must have, and its list level and kind when numbering is
 * given.
 */
public final class Diagnostics5 implements FirstValue {
    public final NullableValue styleId;
    public final NullableValue styleName;
    public final NullableValue numbering;
    public final byte kind;

    public Diagnostics5(NullableValue styleId, NullableValue styleName, NullableValue numbering, byte kind) {
        this.styleId = styleId;
        this.styleName = styleName;
        this.numbering = numbering;
        this.kind = kind;
    }

    @Override
    public boolean matches(Object element) {
        if (!(element instanceof ParagraphNode)) {
            return false;
        }
        ParagraphNode paragraph = (ParagraphNode) element;
        if (!StyleIdTarget.matches(styleId, styleName, paragraph.style)) {
            return false;
        }
        if (!numbering.isPresent()) {
            return true;
        }
        if (!paragraph.numbering.isPresent()) {
            return false;
        }
        NameFlagPair want = (NameFlagPair) numbering.get();
        NameFlagPair have = (NameFlagPair) paragraph.numbering.get();
        return want.name.equals(have.name) && want.flag == have.flag;
    }
}

package libs;

/**
 * A docx break by kind (line, page or column), and the document side of a "br[type='...']"
 * style mapping, which matches a break of the same kind.
 */
public final class StyleFilter implements FirstValue {
    public static final StyleFilter LINE_BREAK = new StyleFilter("line");
    public static final StyleFilter PAGE_BREAK = new StyleFilter("page");
    public static final StyleFilter COLUMN_BREAK = new StyleFilter("column");

    public final String type;

    public StyleFilter(String type) {
        this.type = type;
    }

    @Override
    public boolean matches(Object element) {
        return element instanceof StyleFilter && type.equals(((StyleFilter) element).type);
    }
}

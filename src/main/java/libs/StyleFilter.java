package libs;

import java.util.Collections;
import java.util.List;

/**
 * A docx break by kind (line, page or column), and the document side of a "br[type='...']"
 * style mapping, which matches a break of the same kind.
 */
public final class StyleFilter implements FirstValue, Element3 {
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

    /**
     * As an element: the first break mapping of the style map that matches gives the output;
     * without one a line break is a br element and page and column breaks give nothing.
     */
    @Override
    public List accept(ContextAction context, Object node) {
        for (Object entry : ((ThemeConfig) ((DefaultConfig2) context.target).styleMap).hidden) {
            ResultPair pair = (ResultPair) entry;
            if (pair.first.matches(this)) {
                return (List) pair.second.wrap(() -> Collections.EMPTY_LIST).get();
            }
        }
        return "line".equals(type) ? Collections.singletonList(HtmlBuilder.element("br", Collections.EMPTY_MAP, Collections.EMPTY_LIST))
                : Collections.EMPTY_LIST;
    }
}

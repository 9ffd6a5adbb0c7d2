/*
 * Renders one table cell as a th or td element, adding a colspan attribute only when the span
 * isn't 1; a span of 3 gives colspan="3". The children are NodeSpacer.SPACER followed by the cells
 * converted by the DefaultConfig2 held in init.target.
 */
package libs;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TableCellRenderer implements Element3 {
    public final int colspan;
    public final boolean header;
    public final List<Element3> cells;

    public TableCellRenderer(boolean header, int cells, List<Element3> list) {
        this.header = header;
        this.colspan = cells;
        this.cells = list;
    }

    @Override
    public final List accept(ContextAction init, Object obj) {
        Node element = (Node) obj;
        // The tag follows the header flag of the node passed in, not this object's header field.
        String tagName = element.header ? "th" : "td";
        Map<String, String> attrs = new HashMap();
        if (this.colspan != 1) {
            attrs.put("colspan", Integer.toString(this.colspan));
        }
        return Collections.singletonList(HtmlBuilder.createElement(tagName, attrs, HtmlBuilder.wrapChildren(Collections.singletonList(NodeSpacer.SPACER), ((DefaultConfig2) init.target).convertAll(this.cells, element))));
    }
}

package libs;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A table cell after vertical merging: the rows it spans, the columns it spans and its content.
 * Written as td, or th inside a header row; rowspan and colspan only when not 1.
 */
public final class ResolvedCell implements Element3 {
    public final int rowspan;
    public final int colspan;
    public final List children;

    public ResolvedCell(int rowspan, int colspan, List children) {
        this.rowspan = rowspan;
        this.colspan = colspan;
        this.children = children;
    }

    @Override
    public List accept(ContextAction context, Object node) {
        Node row = (Node) node;
        Map attributes = new HashMap();
        if (colspan != 1) {
            attributes.put("colspan", Integer.toString(colspan));
        }
        if (rowspan != 1) {
            attributes.put("rowspan", Integer.toString(rowspan));
        }
        List content = ((DefaultConfig2) context.target).convertAll(children, row);
        return Collections.singletonList(HtmlBuilder.element(row.header ? "th" : "td", attributes,
                HtmlBuilder.merge(Collections.singletonList(NodeSpacer.SPACER), content)));
    }
}

/*
 * Holds a list of items and renders them in accept as one tr element.
 */
package libs;

import java.util.Collections;
import java.util.List;

public final class ListResolver implements Element3, ItemSource2 {
    public final List items;
    public final boolean hasHeader;

    
    public ListResolver(List items, boolean hasHeader) {
        this.items = items;
        this.hasHeader = hasHeader;
    }

    @Override
    public final List getItems() {
        return this.items;
    }

    @Override
    public final List accept(ContextAction options, java.lang.Object node) {
        Node newNode = (Node) node;
        // options.target must be a DefaultConfig2 and node a Node, or the casts throw
        // ClassCastException.
        DefaultConfig2 config2 = (DefaultConfig2) options.target;      
        List resolvedItems = config2.convertAll(getItems(), newNode);
        // A one-item list holding NodeSpacer.SPACER and the converted items go to
        // HtmlBuilder.merge, and the result becomes the row's children.
        List mergedNodes = HtmlBuilder.merge(
                Collections.singletonList(NodeSpacer.SPACER),
                resolvedItems);       
        return Collections.singletonList(
                HtmlBuilder.element("tr", Collections.emptyMap(),
                        mergedNodes));
    }
}

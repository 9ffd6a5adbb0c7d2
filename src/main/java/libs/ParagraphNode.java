/*
 * A paragraph element with an optional style, optional numbering and a list of children. accept
 * scans the config's style map for the first mapping whose matcher accepts this paragraph, then
 * wraps a ContentSupplier built from this paragraph and the node with that mapping's formatter. If
 * no mapping matches, it falls back to a p tag and records a warning when the paragraph has a
 * style.
 */
package libs;

import java.util.HashSet;
import java.util.Iterator;

public final class ParagraphNode implements Element3, ItemSource2 {
    public final java.util.List children;
    public final NullableValue style;
    public final NullableValue numbering;

    public ParagraphNode(NullableValue style, NullableValue numbering, java.util.List list) {
        this.style = style;
        this.numbering = numbering;
        this.children = list;
    }

    @Override
    public final java.util.List getItems() {
        return this.children;
    }

    @Override
    public final java.util.List accept(ContextAction init, java.lang.Object obj) {
        // obj must be a Node, and init.target must be a DefaultConfig2 whose styleMap is a
        // ThemeConfig, or these casts throw.
        Node node = (Node) obj;
        ContentSupplier task = new ContentSupplier(init, this, node, (byte) 2);
        DefaultConfig2 config = (DefaultConfig2) init.target;
        Iterator iterator = ((ThemeConfig) config.styleMap).items.iterator();
        NullableValue empty;
        NullableValue match;
        // Finds the first mapping whose matcher accepts this paragraph.
        while (true) {
            boolean hasNext = iterator.hasNext();
            empty = NullableValue.EMPTY;
            if (!hasNext) {
                match = empty;
                break;
            }
            java.lang.Object next = iterator.next();
            if (((ResultPair) next).first.matches(this)) {
                match = new NullableValue(next);
                break;
            }
        }
        java.lang.Object formatter = (match.isPresent() ? NullableValue.of(((ResultPair) match.value).second) : empty).value;
        if (formatter == null) {
            if (this.style.isPresent()) {
                ((HashSet) config.warnings).add("Unrecognised paragraph style: ".concat(((StyleIdTarget) this.style.get()).describe()));
            }
            // A paragraph without a style falls back to this tag with no warning.
            formatter = TagWrappers.forTag("p");
        }
        // The element is built through the ContentSupplier created above, which carries this paragraph
        // and its node.
        return (java.util.List) ((StyleValue) formatter).wrap(task).get();
    }
}

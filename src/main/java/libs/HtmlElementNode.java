/*
 * Represents an HTML element as a tag plus child nodes, and can produce transformed copies of
 * itself and render itself as markup. For kind 15, read filters the children and returns a list of
 * zero or one nodes, dropping the element when nothing worth keeping remains; other kinds rebuild
 * the node with HtmlBuilder.copy of the children. write emits the opening tag with sorted, escaped
 * attributes, then either self-closes a childless void element or writes each child followed by a
 * closing tag.
 */
package libs;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

public final class HtmlElementNode implements ValueCodec {
    /**
     * Tag names written as self-closing when they have no children: img, br and hr.
     */
    public static final HashSet VOID_ELEMENTS;
    public final java.util.List children;
    public final ElementTag tag;

    static {
        java.lang.String[] strArr = {"img", "br", "hr"};
        HashSet set = new HashSet();
        set.addAll(Arrays.asList(strArr));
        VOID_ELEMENTS = set;
    }

    public HtmlElementNode(ElementTag tag, java.util.List children) {
        this.tag = tag;
        this.children = children;
    }

    @Override
    public final java.lang.Object read(CastHelper eta) {
        byte val = eta.kind;
        java.util.List childList = this.children;
        ElementTag mimeType = this.tag;
        java.lang.Object result;
        switch (val) {
            default:
                // Any kind other than 15 yields a single new node, not a list.
                result = new HtmlElementNode(mimeType, HtmlBuilder.copy(childList));
                break;
            case 15:
                // Keeps only the children that DispatchFunction 7 accepts.
                java.util.List kept = HtmlBuilder.filter(childList, new DispatchFunction((byte) 7));
                if (kept.isEmpty()) {
                    // Every child was filtered out, so the element itself is dropped as well.
                    if (!childList.isEmpty()) {
                        result = Collections.EMPTY_LIST;
                        break;
                    }
                    // An element without children is kept only when it is a void element
                    if (!VOID_ELEMENTS.contains((java.lang.String) ((java.util.List) mimeType.names).get(0))) {
                        result = Collections.EMPTY_LIST;
                        break;
                    }
                }
                // For example, a childless br comes back as a one-element list, while a childless
                // div returns an empty list.
                result = Collections.singletonList(new HtmlElementNode(mimeType, kept));
                break;
        }
        return result;
    }

    @Override
    public final void write(TextBuffer2 kve) {
        StringBuilder sb = kve.buffer;
        sb.append("<");
        ElementTag mimeType = this.tag;
        sb.append((java.lang.String) ((java.util.List) mimeType.names).get(0));
        java.util.Set entries = ((java.util.Map) mimeType.attributes).entrySet();
        DispatchFunction keyFunction = new DispatchFunction((byte) 8);
        MapFactory stream = MapFactory.of(entries);
        KeyComparator comparator = new KeyComparator(keyFunction, (byte) 1);
        // Attributes are written in the order the comparator gives over DispatchFunction 8 keys,
        // not in the map's own iteration order.
        SortedIterator iterator = new SortedIterator(stream.iterator, comparator);
        // Collects the attribute entries into a list
        java.util.List collected = new java.util.ArrayList();
        while (iterator.hasNext()) {
            java.lang.Object element = iterator.next();
            collected.add(element);
        }
        for (java.util.Map.Entry entry : (java.util.List<java.util.Map.Entry>) collected) {
            sb.append(" ");
            sb.append((java.lang.String) entry.getKey());
            sb.append("=\"");
            // & is escaped first so the entities added by later replacements are not escaped
            // again. For example, a<b becomes a&lt;b. Values must be strings.
            sb.append(((java.lang.String) entry.getValue()).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"));
            sb.append("\"");
        }
        java.util.List childList = this.children;
        // Only a childless void element self-closes: br with class x renders as <br class="x" />,
        // while an empty div renders as <div></div>.
        if (childList.isEmpty()) {
            java.lang.String name = (java.lang.String) ((java.util.List) mimeType.names).get(0);
            if (VOID_ELEMENTS.contains(name)) {
                sb.append(" />");
                return;
            }
        }
        sb.append(">");
        for (ValueCodec child : (java.util.List<ValueCodec>) childList) {
            // Each child renders into the same builder, so the output follows the child order.
            AppUtils.dumpTo(child, sb);
        }
        sb.append("</").append((java.lang.String) ((java.util.List) mimeType.names).get(0)).append(">");
    }
}

package libs;

import java.util.Collections;
import java.util.List;

/**
 * The HTML of a DOCX element's children, made when a style mapping asks for it. Kind 2 is a
 * paragraph: with preserveEmptyParagraphs an empty one is still written.
 */
public final class ContentSupplier implements ContainerSupplier {
    public final ContextAction context;
    public final ItemSource2 element;
    public final Node node;
    public final byte kind;

    public ContentSupplier(ContextAction context, ItemSource2 element, Node node, byte kind) {
        this.context = context;
        this.element = element;
        this.node = node;
        this.kind = kind;
    }

    @Override
    public Object get() {
        DefaultConfig2 config = (DefaultConfig2) context.target;
        List children = config.convertAll(element.getItems(), node);
        if (kind == 2 && config.preserveEmptyParagraphs) {
            return HtmlBuilder.merge(Collections.singletonList(NodeSpacer.SPACER), children);
        }
        return children;
    }
}

package libs;

import java.util.Collections;
import java.util.List;

/**
 * The output path of a style mapping ("=> h1.title > span"): wraps the nodes a document element
 * produces in the listed HTML elements, the first outermost.
 */
public final class PathElements implements StyleValue {
    public final List elements;

    public PathElements(List elements) {
        this.elements = elements;
    }

    @Override
    public ContainerSupplier wrap(ContainerSupplier nodes) {
        return () -> {
            List result = (List) nodes.get();
            for (int i = elements.size() - 1; i >= 0; i--) {
                result = Collections.singletonList(new HtmlElementNode((ElementTag) elements.get(i), result));
            }
            return result;
        };
    }
}

package libs;

import java.util.Iterator;
import java.util.List;

/**
 * A constructed ASN.1 value, a SEQUENCE or a SET: its elements in order.
 */
public final class Attr extends Sign implements Iterable {
    public final List elements;

    public Attr(List elements) {
        this(Size.SEQUENCE, elements);
    }

    public Attr(Size type, List elements) {
        super(type);
        this.elements = elements;
    }

    public Object getElement(int index) {
        return elements.get(index);
    }

    @Override
    public Object getValue() {
        return elements;
    }

    @Override
    public Iterator iterator() {
        return elements.iterator();
    }
}

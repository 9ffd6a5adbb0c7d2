package libs;

import java.util.AbstractList;
import java.util.List;

/**
 * The child elements that one DOCX lookup selected (for example every w:num of the numbering
 * part), readable as a list.
 */
public final class XmlSelection extends AbstractList {
    public final List items;
    public final byte kind;

    public XmlSelection(List items, byte kind) {
        this.items = items;
        this.kind = kind;
    }

    @Override
    public Object get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}

package libs;

import java.util.Vector;

/**
 * The child elements or the attributes of an XML element, in insertion order. The lookups search
 * attributes by their name.
 */
public final class ElementList extends Vector {

    /**
     * Exact, case-sensitive match; the first attribute with that name wins, and null when none.
     */
    public final Attribute findByName(String name) {
        if (name == null)
            return null;
        synchronized (this) {
            int count = size();
            for (int i = 0; i < count; i++) {
                Attribute attr = (Attribute) get(i);
                if (name.compareTo(attr.name) == 0) {
                    return attr;
                }
            }
        }
        return null;
    }

    public final Attribute find(String name) {
        return findByName(name);
    }
}

package libs;

import java.util.List;
import java.util.Map;

/**
 * The tag of an HTML element: its names, the first being the tag name written out, and its
 * attributes by name.
 */
public final class ElementTag {
    public final List names;
    public final Map attributes;

    public ElementTag(List names, Map attributes) {
        this.names = names;
        this.attributes = attributes;
    }
}

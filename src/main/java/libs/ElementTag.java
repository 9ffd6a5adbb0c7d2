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
    /** Equal elements next to each other may join into one (style map paths without ":fresh"). */
    public boolean mergeable;
    /** Written between the contents of joined elements; null for nothing. */
    public String text;

    public ElementTag(List names, Map attributes) {
        this.names = names;
        this.attributes = attributes;
    }
}

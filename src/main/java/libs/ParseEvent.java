package libs;

import java.util.ArrayList;

/**
 * One event of a binary XML document. Elements: namespace (uri or null), name and attributes
 * ({namespace uri or null, name, value as text}); text: text; namespace declarations: prefix and
 * namespace. line is the source line the compiler recorded.
 */
public final class ParseEvent {
    public int line;
    public String namespace;
    public String prefix;
    public String name;
    public String text;
    public final ArrayList<String[]> attributes = new ArrayList<>();

    /** The value of the attribute with this name, whatever its namespace; null when absent. */
    public String getAttribute(String attributeName) {
        for (String[] attribute : attributes) {
            if (attribute[1].equals(attributeName)) {
                return attribute[2];
            }
        }
        return null;
    }
}

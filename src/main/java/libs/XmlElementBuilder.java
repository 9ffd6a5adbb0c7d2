package libs;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An XML element while it is being parsed: its prefixed name, attributes and the children read so
 * far. It becomes an XmlElement2 at its end tag.
 */
public final class XmlElementBuilder {
    public final String name;
    public final HashMap attributes;
    public final ArrayList children = new ArrayList();

    public XmlElementBuilder(String name, HashMap attributes) {
        this.name = name;
        this.attributes = attributes;
    }
}

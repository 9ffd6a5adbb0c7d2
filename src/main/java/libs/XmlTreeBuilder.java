package libs;

import java.util.Map;

/**
 * State of one DOCX XML parse (XmlTreeHandler kind 0): the stack of open elements, whose bottom
 * entry is the document's root element, never popped, and the namespace prefixes names are read with.
 */
public final class XmlTreeBuilder {
    public final Map prefixes;
    public final NodeList2 elementStack = new NodeList2();
    /** The same stack; its first entry holds the whole tree once parsing ends. */
    public final NodeList2 nodes = elementStack;

    public XmlTreeBuilder(Map prefixes) {
        this.prefixes = prefixes;
    }

    /** "w:p" for a known namespace, the plain local name without one, else "{uri}local". */
    public String resolveName(XmlName name) {
        if (name.uri.length() == 0) {
            return name.localName;
        }
        Object prefix = prefixes.get(name.uri);
        return prefix != null ? prefix + ":" + name.localName : "{" + name.uri + "}" + name.localName;
    }
}

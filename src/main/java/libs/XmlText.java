package libs;

import java.util.Collections;
import java.util.List;

/**
 * A run of character data inside a DOCX XML element; also the text helpers for DOM nodes.
 */
public final class XmlText implements XmlNode {
    public final String text;

    public XmlText(String text) {
        this.text = text;
    }

    /** Text is kept as it is when elements are rebuilt. */
    @Override
    public List loadItems(CastHelper helper) {
        return Collections.singletonList(this);
    }

    /** The text itself, so an element's text is the join of its children's. */
    @Override
    public String getName() {
        return text;
    }

    /** The trimmed text of a DOM element (EPUB metadata readers); "" when it has none. */
    public static String elementText(org.w3c.dom.Element element) {
        return nodeText(element);
    }

    public static String nodeText(org.w3c.dom.Node node) {
        String text = node.getTextContent();
        return text == null ? "" : text.trim();
    }

    @Override
    public String toString() {
        return "XmlTextNode(value=" + text + ")";
    }
}

/*
 * Wraps an XmlElement as a named argument: the name is read from the child element "name", and the
 * value is the element's own text content. getValue and setValue both attach an empty TextContent
 * when the node has none, so reads and writes share one content object. A content of another type
 * throws ClassCastException at the cast.
 */
package libs;

public final class ArgumentNamer {
    public final XmlElement node;

    public final java.lang.String getName() {
        return this.node.getChildValue("name");
    }

    public final java.lang.String getValue() {
        XmlElement node = this.node;
        // the text content is created on first access
        TextContent content = (TextContent) node.content;
        if (content == null) {
            content = new TextContent();
            node.content = content;
        }
        return content.getText();
    }

    public final void setValue(java.lang.String str) {
        XmlElement node = this.node;
        TextContent content = (TextContent) node.content;
        if (content == null) {
            content = new TextContent();
            node.content = content;
        }
        content.setText(str);
    }

    public final void setIntValue(int i) {
        // Stores the decimal form, so -5 becomes "-5".
        setValue(Integer.toString(i));
    }

    public ArgumentNamer(XmlElement x) {
        this.node = x;
    }

    public ArgumentNamer() {
        this.node = new XmlElement("argument");
    }
}

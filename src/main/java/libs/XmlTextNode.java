/*
 * Leaf node holding raw text: its name is the text itself, and loading items returns a one-element
 * list holding only this node.
 */
package libs;

import java.util.Collections;

/** Pure text content */
public final class XmlTextNode implements XmlNode {

    public final java.lang.String value;

    public XmlTextNode(java.lang.String value) { this.value = value; }

    @Override
    public final java.lang.String getName() {
        return value;
    }

    @Override
    public final java.util.List loadItems(final CastHelper helper) {
        return Collections.singletonList(this);
    }

    @Override
    public final java.lang.String toString() {
        return "XmlTextNode(value=" + value + ")";
    }

}

/*
 * Mutable XML element node with a name, a text value, an attribute list, a child list and a parent
 * link. Lookups scan the children in order and return the first match. Setters change an existing
 * entry in place or append a new one. write renders indented markup recursively, escaping values,
 * and toString returns that rendering as a string. copyFrom replaces this node with a deep copy of
 * another.
 */
package libs;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

public class XmlElement {
    public final ElementList attributes;
    public final ElementList children;
    public String name;
    public String value;
    public AbstractBase content;
    /**
     * Set only by copyFrom and setChildValue for the children they add; children added directly
     * keep a null parent.
     */
    public XmlElement parent;

    public XmlElement() {
        this.attributes = new ElementList();
        this.children = new ElementList();
        this.name = "";
        this.value = "";
        this.content = null;
        this.parent = null;
    }

    public XmlElement(String name) {
        this.attributes = new ElementList();
        this.children = new ElementList();
        this.name = "";
        this.value = "";
        this.content = null;
        this.parent = null;
        // name is first set to "" like the no-argument constructor, then replaced.
        this.name = name;
    }

    public static String indent(int level) {
        // Three spaces per level, so level 2 gives six spaces; zero or a negative level gives "",
        // and Math.max keeps the capacity non-negative.
        StringBuilder sb = new StringBuilder(Math.max(level, 0) * 3);
        int i = 0;

        while (i < level) {
            sb.append("   ");
            ++i;
        }
        return sb.toString();
    }

    public final String getAttribute(String attrName) {
        Attribute attr = this.attributes.findByName(attrName);
        // A missing attribute and one whose value is "" both return "".
        return attr != null ? attr.value : "";
    }

    public final XmlElement getChild(int i) {
        return (XmlElement) this.children.get(i);
    }

    public final XmlElement findChildByName(String name) {
        ElementList list = this.children;
        // Holds the list's monitor for the whole scan and returns the first child whose name
        // equals exactly, or null.
        synchronized (list) {
            int i = 0;
            int childCount = list.size();

            while (i < childCount) {
                XmlElement child = (XmlElement) list.get(i);
                if (name.equals(child.name)) {
                    return child;
                }
                ++i;
            }
            return null;
        }
    }

    public final XmlElement findChildBySuffix(String suffix) {
        ElementList list = this.children;
        synchronized (list) {
            int i = 0;
            int childCount = list.size();

            while (i < childCount) {
                XmlElement child = (XmlElement) list.get(i);
                String childName = child.name;
                // Children with a null name are skipped; the suffix ":title" matches "dc:title".
                if (childName != null && childName.endsWith(suffix)) {
                    return child;
                }
                ++i;
            }

            return null;
        }
    }

    public final String getChildValue(String name) {
        XmlElement child = this.findChildByName(name);
        // "" when no child has that name.
        return child != null ? child.value : "";
    }

    public final boolean hasChildren() {
        return this.children.size() > 0;
    }

    public void write(PrintWriter out, int i, boolean outputNewline) {
        String indentation = indent(i);
        String nameString = this.name;
        String valueString = this.value;
        // An element with children writes an open tag, its children one level deeper, then a
        // closing tag; its own value is not written then.
        if (this.hasChildren()) {
            out.print(new StringBuilder(indentation).append("<").append(nameString).toString());
            this.writeAttributes(out);
            out.println(">");
            int childCount = this.children.size();

            int idx = 0;
            while (idx < childCount) {
                XmlElement child = this.getChild(idx);
                child.write(out, i + 1, true);
                ++idx;
            }
            out.println(new StringBuilder(indentation).append("</").append(nameString).append(">").toString());
        } else {
            out.print(new StringBuilder(indentation).append("<").append(nameString).toString());
            this.writeAttributes(out);
            // A leaf always gets an explicit closing tag: value "x" gives "<a>x</a>", and an empty
            // or null value gives "<a></a>".
            if (valueString != null && valueString.length() != 0) {
                out.println(">" + IntentHelper.escapeXml(valueString) + "</" + nameString + ">");
            } else {
                out.println("></" + nameString + ">");
            }

        }
    }

    public final void writeAttributes(PrintWriter out) {
        ElementList list = this.attributes;
        int attrCount = list.size();

            int j = 0;
            while (j < attrCount) {
                Attribute attr = (Attribute) list.get(j);
                // Attributes are written in list order; only the value is escaped, not the name.
                out.print(" " + attr.name + "=\"" + IntentHelper.escapeXml(attr.value) + "\"");
                ++j;
            }
    }

    public boolean copyFrom(XmlElement source) {
        // Returns false only for a null source; otherwise name, value, attributes and children are
        // all replaced, while this node's parent and content are kept.
        if (source == null)
            return false;

        ElementList attrSource = source.attributes;
        this.name = source.name;
        this.value = source.value;

        ElementList attrDest = this.attributes;
        attrDest.clear();

        int attrCount = attrSource.size();
        int a = 0;
        while (a < attrCount) {
            Attribute original = (Attribute) attrSource.get(a);
            Attribute copy = new Attribute();
            copy.name = original.name;
            copy.value = original.value;
            attrDest.add(copy);
            ++a;
        }

        ElementList childDest = this.children;
        childDest.clear();

        int childCount = source.children.size();
        int c;
        // Each child is copied recursively into a new node that gets this as its parent.
        for ( c = 0; c < childCount; ++c) {
            XmlElement originalChild = source.getChild(c);
            XmlElement newChild = new XmlElement();
            newChild.copyFrom(originalChild);
            newChild.parent = this;
            childDest.add(newChild);
        }

        return true;
    }

    /**
     * The value comes before the name, the reverse of setAttribute.
     */
    public final void setIntAttribute(int attrValue, String attrName) {
        this.setAttribute(attrName, Integer.toString(attrValue));
    }

    public final void setAttribute(String name, String value) {
        ElementList list = this.attributes;
        Attribute existingAttr = list.findByName(name);
        // An existing attribute keeps its position; a new one is appended at the end.
        if (existingAttr != null) {
            existingAttr.value = value;
        } else {
            list.add(new Attribute(name, value));
        }
    }

    public final void setNamespace(String prefix, String namespaceUri) {
        // Prefix "w" yields the attribute "xmlns:w".
        String attributeName = "xmlns:".concat(prefix);
        this.setAttribute(attributeName, namespaceUri);
    }

    public final void setChildValue(String childName, String childValue) {
        XmlElement childElement = this.findChildByName(childName);
        // Only the first child with that name is updated; when none exists, one is created and
        // appended.
        if (childElement == null) {
            childElement = new XmlElement(childName);
            childElement.parent = this;
            this.children.add(childElement);
        }

        childElement.value = childValue;
    }

    @Override
    public final String toString() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PrintWriter printWriter = new PrintWriter(bos);

        this.write(printWriter, 0, true);
        // PrintWriter buffers, so it must be flushed before the stream's bytes are read.
        printWriter.flush();

        try {
            return bos.toString("utf-8");
        } catch (UnsupportedEncodingException e) {
            return bos.toString();
        }
    }
}

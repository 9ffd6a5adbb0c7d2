/*
 * Element that keeps a flat list of named value entries (children2) in addition to the child
 * elements of XmlElement; each entry may carry attributes, and write prints both as indented XML.
 * findEntry looks entries up by exact name. setValue and setResourceAttribute update an existing
 * entry or append one. copyFrom pulls leaf values and attributes from another element into these
 * entries and attributes.
 */
package libs;

import java.io.PrintWriter;

public abstract class XmlElementNode extends XmlElement {
    public final ElementList children2 = new ElementList();

    public XmlElementNode() {
        // Every new node starts with id 0, parentID -1 and restricted 1.
        this.setIntAttribute(0, "id");
        this.setIntAttribute(-1, "parentID");
        this.setIntAttribute(1, "restricted");
    }

    @Override
    public final void write(PrintWriter pw, int indent, boolean children) {
        String indentation = XmlElement.indent(indent);
        String name = this.name;
        String value = this.value;
        // With no entries and no children, the node prints on one line with its text, as in <name
        // a="1">text</name>. In the nested form below, this.value is not printed.
        if (!this.hasChildren() && this.children2.size() <= 0) {
            pw.print(indentation + "<" + name);
            this.writeAttributes(pw);
            pw.println(">" + value + "</" + name + ">");
        } else {
            pw.print(indentation + "<" + name);
            this.writeAttributes(pw);
            pw.println(">");
            int count = this.children2.size();

            int index;
            // Entries are written first, one per line at indent+1, before any child elements.
            for (index = 0; index < count; ++index) {
                String indent2nd = XmlElement.indent(indent + 1);
                NamedElement child = (NamedElement) this.children2.get(index);
                String child1stName = child.name;
                ElementList child1stAttr = child.attributes;
                String child1stValue = child.value;
                // An entry with attributes prints them, in list order, inside its opening tag.
                if (child1stAttr.size() > 0) {
                    pw.print(indent2nd + "<" + child1stName);
                    int attrCount = child1stAttr.size();

                    for (int attrIndex = 0; attrIndex < attrCount; ++attrIndex) {
                        Attribute attr = (Attribute) child1stAttr.get(attrIndex);
                        pw.print(" " + attr.name + "=\"" + attr.value + "\"");
                    }

                    pw.println(">" + child1stValue + "</" + child1stName + ">");
                } else {
                    pw.println(indent2nd + "<" + child1stName + ">" + child1stValue + "</" + child1stName + ">");
                }
            }

            // When the flag is set, child elements are written recursively one level deeper, with
            // the flag on for all descendants.
            if (children) {
                count = this.children.size();

                for (index = 0; index < count; ++index) {
                    XmlElement child2nd = this.getChild(index);
                    child2nd.write(pw, indent + 1, true);
                }
            }

            pw.println(indentation + "</" + name + ">");
        }
    }

    public final NamedElement findEntry(String name) {
        // A null name gives null without scanning.
        if (name == null)
            return null;

        ElementList list = this.children2;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            NamedElement entry = (NamedElement) list.get(i);
            // Matching is case-sensitive and returns the first entry in list order.
            if (name.equals(entry.name)) {
                return entry;
            }
        }

        return null;
    }

    public final String getValue(String key) {
        NamedElement entry = this.findEntry(key);
        // A missing entry gives "" instead of null, so absent and empty values look the same.
        return entry != null ? entry.value : "";
    }

    public final void setValue(String key, String value) {
        NamedElement entry = this.findEntry(key);
        if (entry != null) {
            entry.value = value;
        } else {
            entry = new NamedElement(key, value);
            this.children2.add(entry);
        }
    }

    public final void setResourceAttribute(String name, String value) {
        // Resource attributes all live on one "res" entry, which is created with an empty value
        // when missing.
        NamedElement resEntry = this.findEntry("res");
        if (resEntry == null) {
            resEntry = new NamedElement("res", "");
            this.children2.add(resEntry);
        }

        ElementList attrList = resEntry.attributes;
        Attribute attr = attrList.find(name);
        // An existing attribute of that name is overwritten rather than duplicated.
        if (attr != null) {
            attr.value = value;
        } else {
            attrList.add(new Attribute(name, value));
        }
    }

    @Override
    public boolean copyFrom(XmlElement other) {
        int attrIndex = 0;
        ElementList otherAttributes = other.attributes;
        int childCount = other.children.size();

        int index;
        for (index = 0; index < childCount; ++index) {
            XmlElement child = other.getChild(index);
            String childName = child.name;
            // Children named "container" or "item" are skipped; every other child becomes a
            // name/value entry, overwriting an entry with the same name.
            if (childName == null || !childName.equals("container")) {
                childName = child.name;
                if (childName == null || !childName.equals("item")) {
                    // A child with a null name never matches in findEntry, so each such child
                    // appends a new entry.
                    this.setValue(child.name, child.value);
                }
            }
        }

        // index now holds the attribute count, and each attribute of other is copied through
        // setAttribute.
        index = otherAttributes.size();

        while (attrIndex < index) {
            Attribute attr = (Attribute) otherAttributes.get(attrIndex);
            this.setAttribute(attr.name, attr.value);
            ++attrIndex;
        }

        // Always reports success.
        return true;
    }
}

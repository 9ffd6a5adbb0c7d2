package libs;

import java.util.List;

/**
 * A read DOCX document: its body elements, its footnotes and endnotes (grouped by kind and id)
 * and its comments.
 */
public final class DocumentElement {
    public final List elements;
    public final GroupIndex groups;
    public final List children;

    public DocumentElement(List elements, GroupIndex groups, List children) {
        this.elements = elements;
        this.groups = groups;
        this.children = children;
    }

    /** The body elements. */
    public List contents() {
        return elements;
    }
}

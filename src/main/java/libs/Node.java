package libs;

/**
 * What the document-to-HTML conversion carries down the tree besides the element itself:
 * whether the cells being converted belong to a table's header rows.
 */
public final class Node {
    public final boolean header;

    public Node(boolean header) {
        this.header = header;
    }
}

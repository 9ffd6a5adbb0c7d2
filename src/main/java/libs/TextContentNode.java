/*
 * Limits the children of a text-content vector node to SourceProvider2 bindings, and throws an
 * XmlException that names any other element.
 */
package libs;

public abstract class TextContentNode extends VectorNode {

    @Override
    public final void addChild(final AbstractBinding abstractBinding) throws XmlException {
        if (abstractBinding instanceof SourceProvider2) {
            children.add(abstractBinding);
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Text content elements cannot contain ");
        sb.append(abstractBinding);
        sb.append(" elements.");
        throw new XmlException(sb.toString());
    }
}

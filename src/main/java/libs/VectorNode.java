package libs;

import java.util.ArrayList;
import java.util.List;

/**
 * A vector drawing element that holds children of any kind; subclasses that may hold only some
 * kinds override addChild. getElementName gives the element's tag name.
 */
public abstract class VectorNode implements ChildList {
    public final ArrayList children = new ArrayList();

    @Override
    public void addChild(AbstractBinding child) throws XmlException {
        children.add(child);
    }

    @Override
    public List getChildren() {
        return children;
    }

    public abstract String getElementName();
}

package libs;

import java.util.List;

/**
 * A vector drawing element that holds child elements; addChild refuses a child the element may
 * not hold.
 */
public interface ChildList {
    void addChild(AbstractBinding child) throws XmlException;

    List getChildren();
}

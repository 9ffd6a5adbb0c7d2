package libs;

/**
 * A vector drawing's XML holds something that can't be read: a bad attribute value or a child
 * element its parent may not hold.
 */
public class XmlException extends Exception {
    public XmlException(String message) {
        super(message);
    }
}

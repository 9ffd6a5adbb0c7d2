package libs;

/**
 * The ASN.1 GraphicString (universal tag 25): its content octets as read.
 */
public final class GraphicStringValue extends StringValueBase {
    public GraphicStringValue(byte[] value) {
        super(25, value);
    }
}

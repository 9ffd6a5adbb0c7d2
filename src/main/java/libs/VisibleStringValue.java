package libs;

/**
 * The ASN.1 VisibleString (universal tag 26): its content octets as read.
 */
public final class VisibleStringValue extends StringValueBase {
    public VisibleStringValue(byte[] value) {
        super(26, value);
    }
}

package libs;

/**
 * Checked exception. The XmlParseException constructor keeps only the message, not the cause.
 */
public final class BridgeException extends Exception {

    public BridgeException(XmlParseException db) {
        super(db.getMessage());
    }

    public BridgeException(java.lang.String msg) {
        super(msg);
    }
}

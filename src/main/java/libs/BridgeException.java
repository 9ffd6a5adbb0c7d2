package libs;

/**
 * Checked exception. The XmlException constructor keeps only the message, not the cause.
 */
public final class BridgeException extends Exception {

    public BridgeException(XmlException db) {
        super(db.getMessage());
    }

    public BridgeException(java.lang.String msg) {
        super(msg);
    }
}

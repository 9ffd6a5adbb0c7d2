/*
 * ShellException subtype with a message-only constructor and one that also keeps the causing
 * exception.
 */
package libs;

public class ProtocolException3 extends ShellException {
    public ProtocolException3(final java.lang.String message) {
        super(message);
    }

    public ProtocolException3(final java.lang.String message, final Exception cause) {
        super(message, cause);
    }
}

package libs;

/**
 * Cast response to a request the receiver refused, with the reason it gave.
 */
public final class InvalidRequestResponse extends FieldElement {
    public final String reason;

    public InvalidRequestResponse(String reason) {
        super((byte) 0);
        this.reason = reason;
    }
}

package libs;

/**
 * Cast response with the receiver's status: volume and running applications.
 */
public final class ReceiverStatusResponse extends FieldElement {
    public final Media3 status;

    public ReceiverStatusResponse(Media3 status) {
        super((byte) 0);
        this.status = status;
    }
}

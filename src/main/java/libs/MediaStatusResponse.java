package libs;

/**
 * Cast response with the status of each media session on the receiver.
 */
public final class MediaStatusResponse extends FieldElement {
    public final MediaStatus[] statuses;

    public MediaStatusResponse(MediaStatus[] statuses) {
        super((byte) 0);
        this.statuses = statuses;
    }
}

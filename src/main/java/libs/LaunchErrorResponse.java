package libs;

/**
 * The Cast receiver's LAUNCH_ERROR reply: the application could not be started, for reason.
 */
public final class LaunchErrorResponse extends FieldElement {
    public final String reason;

    public LaunchErrorResponse(String reason) {
        super((byte) 0);
        this.reason = reason;
    }
}

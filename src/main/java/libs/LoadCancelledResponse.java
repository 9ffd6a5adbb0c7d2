package libs;

/**
 * The Cast receiver's LOAD_CANCELLED reply: a pending LOAD was dropped.
 */
public final class LoadCancelledResponse extends FieldElement {

    public LoadCancelledResponse() {
        super((byte) 0);
    }
}

package libs;

/**
 * A public or private key of a discrete-log or elliptic-curve scheme, with the domain parameters
 * (group or curve) it belongs to.
 */
public class KeyParams extends BaseFilter {
    /** The domain parameters. */
    public final Object params;

    public KeyParams(boolean isPrivate, Object params) {
        super(isPrivate);
        this.params = params;
    }
}

package libs;

/**
 * Adds no behavior beyond CodecBase (public-key encrypted data: nothing here opens it yet).
 */
public final class WrapperAdapter extends CodecBase {
    public WrapperAdapter(ContextWrapper2 contextWrapper2) {
        super(contextWrapper2);
    }
}

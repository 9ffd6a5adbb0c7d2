package libs;

/**
 * Adds no behavior beyond WrapperBase.
 */
public final class WrapperAdapter extends WrapperBase {
    public WrapperAdapter(ContextWrapper2 contextWrapper2) {
        super(contextWrapper2);
    }
}

package libs;

/**
 * An iterator without any elements.
 */
public final class EmptyIterator extends BaseIterator {

    public EmptyIterator() {
        super((byte) 1);
    }

    /**
     * Always false, so callers never reach next().
     */
    @Override
    public final boolean hasNext() {
        return false;
    }
}

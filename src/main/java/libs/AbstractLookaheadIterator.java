package libs;

import java.util.Iterator;

/**
 * Skeletal {@link Iterator} that computes each element one step ahead.
 */
public abstract class AbstractLookaheadIterator implements Iterator {
    /**
     * the next value.
     */
    public Object nextValue;
    /**
     * true if next value exists.
     */
    public boolean hasNextValue;
    /**
     * true if next value has been computed by computeNext().
     */
    public boolean nextComputed;

    /**
     * Called by the "hasNext" and "next" methods to compute the next
     * value, updating {@link #nextValue} and {@link #hasNextValue}.
     */
    public abstract void computeNext();

    @Override
    public final boolean hasNext() {
        // nextComputed ensures repeated hasNext calls run computeNext only once per element.
        if (!nextComputed) {
            computeNext();
            nextComputed = true;
        }
        return hasNextValue;
    }

    @Override
    public final Object next() {
        if (!nextComputed) {
            hasNext();
        }
        if (!hasNextValue) {
            Dispatcher.throwNoSuchElement();
            return null;
        }
        final Object current = nextValue;
        // This computes the following element right away, so nextComputed stays true. Every call
        // to computeNext must set hasNextValue.
        computeNext(); // compute next value in advance
        if (!hasNextValue) { // drop the reference once exhausted
            nextValue = null;
        }
        return current;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("remove not supported");
    }
}

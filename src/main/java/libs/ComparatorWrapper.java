/*
 * Comparator that delegates to a wrapped comparator. reversed and thenComparing return new
 * wrappers, so chained calls keep producing this type.
 */
package libs;

import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

public final class ComparatorWrapper implements Comparator {
    public final Comparator comparator;

    static {
        Collections.reverseOrder();
    }

    public ComparatorWrapper(Comparator comparator) {
        this.comparator = comparator;
    }

    /**
     * Builds a comparator from the matcher through KeyComparator, with type byte 0.
     */
    public static ComparatorWrapper fromKeyExtractor(LongMatcher matcher) {
        return new ComparatorWrapper(new KeyComparator(matcher, (byte) 0));
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        return this.comparator.compare(obj, obj2);
    }

    @Override
    public final Comparator reversed() {
        // Reversal wraps Collections.reverseOrder of the inner comparator, so reversing twice
        // gives two nested wrappers.
        return new ComparatorWrapper(Collections.reverseOrder(this.comparator));
    }

    @Override
    public final Comparator thenComparing(Comparator other) {
        Comparator first = this.comparator;
        Objects.requireNonNull(first);
        // Null arguments fail here at call time rather than later during sorting.
        Objects.requireNonNull(other);
        return new ComparatorWrapper(new ChainedComparator(first, other));
    }
}

package libs;

import java.util.Comparator;

/**
 * Orders by the first comparator, and by the second only where the first finds a tie.
 */
public final class ChainedComparator implements Comparator {
    public final Comparator first;
    public final Comparator second;

    public ChainedComparator(Comparator first, Comparator second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public int compare(Object a, Object b) {
        int result = first.compare(a, b);
        return result != 0 ? result : second.compare(a, b);
    }
}

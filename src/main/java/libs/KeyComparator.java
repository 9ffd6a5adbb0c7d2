/*
 * Orders two objects by the Comparable keys a function extracts from each. Kind 0 calls the
 * LongMatcher as it is, while any other kind casts it to DispatchFunction first, so a function of
 * another type fails there with ClassCastException.
 */
package libs;

import java.util.Comparator;

public final class KeyComparator implements Comparator {
    public final LongMatcher keyFunction;
    public final byte kind;

    public KeyComparator(LongMatcher longMatcher, byte kind) {
        this.kind = kind;
        this.keyFunction = longMatcher;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        byte b = this.kind;
        LongMatcher longMatcher = this.keyFunction;
        switch (b) {
            case 0:
                return ((Comparable) longMatcher.apply(obj)).compareTo((Comparable) longMatcher.apply(obj2));
            default:
                DispatchFunction dispatchFunction = (DispatchFunction) longMatcher;
                return ((Comparable) dispatchFunction.apply(obj)).compareTo((Comparable) dispatchFunction.apply(obj2));
        }
    }
}

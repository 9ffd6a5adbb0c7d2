/*
 * A BaseFilter tagged with a CurvePoint2 key, where the key alone decides equality. Two filters of
 * different subclasses, or built with different boolean flags, are equal when their keys are
 * equal.
 */
package libs;

public abstract class KeyedFilter extends BaseFilter {
    public final CurvePoint2 key;

    public KeyedFilter(boolean z, CurvePoint2 curvePoint2) {
        super(z);
        this.key = curvePoint2;
    }

    @Override
    public boolean equals(java.lang.Object obj) {
        if (!(obj instanceof KeyedFilter)) {
            return false;
        }
        KeyedFilter keyedFilter = (KeyedFilter) obj;
        // The key must not be null here, because equals is called on it.
        return this.key.equals(keyedFilter.key);
    }
}

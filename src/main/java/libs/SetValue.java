/*
 * Typed value of the SET kind that holds a hash set together with its encoded bytes. iterator and
 * copy both work on a new HashSet, so callers who iterate or edit the result leave the stored set
 * unchanged, though the elements themselves are shared.
 */
package libs;

import java.util.HashSet;
import java.util.Iterator;

public final class SetValue extends TypedValue implements Iterable
{
    public final HashSet values;
    public byte[] encoded;

    public SetValue(HashSet values, byte[] encoded)
    {
        super(ValueKind.SET);
        this.values = values;
        this.encoded = encoded;
    }

    @Override
    public final Iterator iterator()
    {
        // Removing through this iterator affects only the snapshot, not values.
        return (new HashSet(this.values)).iterator();
    }

    @Override
    public final java.lang.Object copy()
    {
        return new HashSet(this.values);
    }
}

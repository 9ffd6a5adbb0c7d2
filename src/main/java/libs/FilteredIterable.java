/*
 * Builds a new iterator over the source on each call, either mapping every element through a
 * DispatchFunction (kind 0) or filtering it with a MultiCallback built on XmlElement2.class.
 */
package libs;

import java.util.Iterator;

public final class FilteredIterable implements Iterable {
    public final byte kind;  // 0 or other
    public final Iterable source;

    public FilteredIterable(Iterable iterable, byte kind) {
        this.kind = kind;
        this.source = iterable;
    }

    @Override // java.lang.Iterable
    public final Iterator iterator() {
        if (kind == 0) {
            // With kind 0 the source must be an IterableAdapter, or this cast throws
            // ClassCastException.
            IterableAdapter ida = (IterableAdapter) source;
            MapFactory mf = MapFactory.of(ida);
            return new MappedIterator(mf.iterator, new DispatchFunction((byte) 17));
        } else {
            MapFactory mf = MapFactory.of(source);
            MapFactory ma = mf.filter(new MultiCallback(XmlElement2.class, (byte) 22));
            return ma.iterator;
        }
    }
}

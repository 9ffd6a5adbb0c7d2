/*
 * Wraps a source Iterable and an argument, and on each iterator() call builds a fresh iterator
 * chosen by kind. Kind 0 filters the source with a Predicate2, and kind 1 walks a list through a
 * DocxElementHandler. Kind 2 maps the source's iterator through a LongMatcher. Any other kind
 * concatenates the source with a second Iterable. The argument is cast to the type its kind
 * expects, so kind and argument must agree.
 */
package libs;

import java.util.Iterator;

public final class IterableAdapter implements Iterable {
    public final byte kind;
    public final Iterable source;
    public final java.lang.Object argument;
    
    public IterableAdapter(final Iterable source, final java.lang.Object argument, final byte kind) {
        this.kind = kind;
        this.source = source;
        this.argument = argument;
    }
    
    @Override
    public final Iterator iterator() {
        switch (this.kind) {
            case 0: {
                final Predicate2 predicate = (Predicate2) this.argument;
                return MapFactory.of(this.source).filter(predicate).iterator;
            }
            case 1: {
                // Kind 1 also requires the source to be a List.
                final java.util.List list = (java.util.List) this.source;
                final DocxElementHandler handler = (DocxElementHandler) this.argument;
                final Iterator listIterator = list.iterator();
                return new IndexedMapIterator(listIterator, handler);
            }
            case 2: {
                final LongMatcher matcher = (LongMatcher) this.argument;
                final Iterator sourceIterator = this.source.iterator();
                return new MappedIterator(sourceIterator, matcher);
            }
            default: {
                final Iterable other = (Iterable) this.argument;
                return MapFactory.concat(MapFactory.of(this.source), MapFactory.of(other)).iterator;
            }
        }
    }
}

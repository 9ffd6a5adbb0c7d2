/*
 * Wraps an iterator so each element is handed to mapper.apply together with its zero-based
 * position, mapping lazily as next is called.
 */
package libs;

import java.util.Iterator;

public final class IndexedMapIterator implements Iterator {
    public final Iterator source;
    public final DocxElementHandler mapper;
    public int index;

    public IndexedMapIterator(Iterator source, DocxElementHandler mapper) {
        this.source = source;
        this.mapper = mapper;
        this.index = 0;
    }

    @Override
    public final boolean hasNext() {
        return source.hasNext();
    }

    @Override
    public final java.lang.Object next() {
        // The index advances before source.next, so a failing call still consumes a position.
        Integer i = index++;
        java.lang.Object next = source.next();
        return mapper.apply(i, next);
    }
}

/*
 * Lazily applies mapper to each element of source as it is fetched. hasNext and the end of
 * iteration come straight from source, and nothing is buffered.
 */
package libs;

import java.util.Iterator;

public final class MappedIterator extends BaseIterator {
    public final Iterator source;
    public final LongMatcher mapper;

    public MappedIterator(Iterator source, LongMatcher mapper) {
        super((byte) 0);
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    public final Object nextItem() {
        return this.mapper.apply(this.source.next());
    }

    @Override
    public final boolean hasNext() {
        return this.source.hasNext();
    }
}

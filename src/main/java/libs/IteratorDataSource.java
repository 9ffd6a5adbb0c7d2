package libs;

import java.util.Iterator;

/**
 * Every element must be a TextChunkReader. Entries that fail the nextChunk test are consumed and
 * never returned by later calls.
 */
public final class IteratorDataSource extends HtmlBuilder {
    public final Iterator iterator;

    public IteratorDataSource(Iterator iterator) {
        this.iterator = iterator;
    }

    // Returns the next entry whose entryCount is 128 and that has no string, or null when exhausted
    @Override
    public TextChunkReader nextChunk() {
        Iterator iterator;
        TextChunkReader itemChunk;
        do {
            iterator = this.iterator;
            if (!iterator.hasNext()) {
                return null;
            }
            itemChunk = (TextChunkReader) iterator.next();
        } while (!(itemChunk.entryCount == 128 && itemChunk.readString() == null));
        return itemChunk;
    }
}

/*
 * Iterates records drawn from a chain of entry lists: it walks the entries of the header's list,
 * queues each record whose flag bit 1 is set, and yields records whose flag bit 2 is clear. When
 * the current list runs out, it takes a queued record, loads the block named by that record's
 * trailing 64-bit value, and continues with that block's entries. currentRecord holds the next
 * record to return, or null once both the entries and the queue are exhausted, so the constructor
 * primes it by calling advance.
 */
package libs;

import java.io.IOException;
import java.util.Iterator;

public final class RecordIterator implements Iterator {
    public MobiRecord currentRecord;
    public IndexEntryIterator entryIterator;
    public final NtfsIndex auth;
    /**
     * Records flagged for later expansion; they are consumed only after the current entry list
     * ends.
     */
    public final ParserListener pendingRecords;

    /**
     * The header and entry index are loaded on first use and cached on the decoder and header, so
     * later iterators reuse them.
     */
    public RecordIterator(NtfsIndex decoder) {
        this.auth = decoder;
        this.pendingRecords = new ParserListener((byte) 3);
        MobiHeader header = (MobiHeader) decoder.header;
        if (header == null) {
            header = (MobiHeader) decoder.load(144);
            decoder.header = header;
        }
        // With 100 stored at header offset 20 and a first entry-index offset of 40, the entry list
        // starts at 40 + 100 + 16 = 156.
        int recordListStart = header.getInt32(20) + 16;
        IndexCache indexCache = header.entryIndex;
        if (indexCache == null) {
            indexCache = new IndexCache(header, (byte) 0);
            header.entryIndex = indexCache;
        }
        this.entryIterator = new IndexEntryIterator(header.source, header,
                indexCache.getOffset(0) + recordListStart);
        advance();
    }

    public final void advance() {
        while (true) {
            if (this.entryIterator.hasNext()) {
                this.currentRecord = (MobiRecord) this.entryIterator.next();
                // Bit 1 of the 16-bit flags at offset 12 queues the record under the queue's lock
                // and wakes any waiters.
                if ((this.currentRecord.getInt16(12) & 1) != 0) {
                    ParserListener queue = this.pendingRecords;
                    MobiRecord mobiRecord = this.currentRecord;
                    synchronized (queue) {
                        queue.items.add(mobiRecord);
                        queue.notifyAll();
                    }
                }
                // Flags 1 give a record that is queued and also returned; flags 3 give one that is
                // queued but skipped; flags 2 give one that is skipped entirely.
                if ((this.currentRecord.getInt16(12) & 2) == 0) {
                    return;
                }
            }
            this.currentRecord = null;
            if (this.pendingRecords.items.isEmpty()) {
                return;
            }
            MobiRecord record = (MobiRecord) this.pendingRecords.take();
            NtfsIndex decoder = this.auth;
            MobiHeader header = (MobiHeader) decoder.header;
            if (header == null) {
                header = (MobiHeader) decoder.load(144);
                decoder.header = header;
            }
            IndexCache cache = header.blockIndex;
            if (cache == null) {
                cache = new IndexCache(header, (byte) 1);
                header.blockIndex = cache;
            }
            KeyedBlock block;
            try {
                BlockLoader loader = (BlockLoader) decoder.blockLoader;
                if (loader == null) {
                    loader = (BlockLoader) decoder.load(160);
                    decoder.blockLoader = loader;
                }
                // The record length is the 16-bit value at offset 8, and the block position is the
                // 64-bit value in its last 8 bytes; a length of 40 reads that value at offset 32.
                block = loader.readBlock(cache, record.getInt64(record.getInt16(8) - 8));
            } catch (IOException e) {
                // A read failure is passed on to the caller, with currentRecord left null.
                throw new RuntimeException(e);
            }
            IndexCache blockCache = block.cipherState;
            if (blockCache == null) {
                blockCache = new IndexCache(block);
                block.cipherState = blockCache;
            }
            // Entries in a loaded block start 24 bytes past the first offset in its cache.
            this.entryIterator = new IndexEntryIterator(block.owner.index, block,
                    blockCache.getOffset(0) + 24);
        }
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.currentRecord != null;
    }

    @Override // java.util.Iterator
    public final Object next() {
        MobiRecord record = this.currentRecord;
        if (record != null) {
            // The record is captured before advance, which replaces currentRecord with the next
            // one.
            advance();
            return record;
        }
        Dispatcher.throwNoSuchElement();
        return null;
    }

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}

/*
 * Walks index entries packed back to back in a buffer. Each entry is read as a MobiRecord at a
 * running offset, and the offset then moves on by that entry's 16-bit size at byte 8. The flags
 * word at byte 12 ends the walk. An entry with bit 0x02 set and 0x01 clear is dropped by advance.
 * An entry with both bits set is still returned, and iteration ends after it.
 */
package libs;

import java.util.Iterator;

public final class IndexEntryIterator implements Iterator {
    public final NtfsIndex source;
    public final ByteBufferReader indexBuffer;
    public int offset;
    public MobiRecord currentEntry;

    public IndexEntryIterator(NtfsIndex ntfsIndex, ByteBufferReader buffer, int startPos) {
        this.offset = startPos;
        this.source = ntfsIndex;
        this.indexBuffer = buffer;
        advance();
    }

    public final void advance() {
        this.currentEntry = new MobiRecord(source, indexBuffer, offset);

        try {
            // A read past the end of the buffer throws ArrayIndexOutOfBoundsException, which is
            // treated as the end of the entries rather than as an error.
            if ((currentEntry.getInt32(12) & 0x02) != 0 && (currentEntry.getInt32(12) & 0x01) == 0) {
                currentEntry = null;
            }
        } catch (ArrayIndexOutOfBoundsException aiooe) {
            currentEntry = null;
        }
    }

    public final boolean hasNext() {
        if (currentEntry == null) {
            return false;
        }

        return (currentEntry.getInt32(12) & 0x02) == 0 || (currentEntry.getInt32(12) & 0x01) != 0;
    }

    public final Object next() {
        if (currentEntry != null) {
            MobiRecord result = currentEntry;
            int size = currentEntry.getInt16(8);
            // A size of zero or less would leave the offset unchanged and return the same entry
            // forever, so it fails and names the parent directory and its reference number.
            if (size <= 0) {
                throw new IllegalStateException(String.format(
                        "Index entry size is 0, filesystem is corrupt.  Parent directory: '%s', reference number '%d'",
                        currentEntry.parentDirectory.getName(), currentEntry.parentDirectory.referenceNumber));
            }

            offset += size;
            // The last entry of a node (flag 0x02) may still be returned for its sub-node, but
            // nothing follows it.
            if ((result.getInt32(12) & 0x02) != 0) {
                currentEntry = null;
            } else {
                advance();
            }
            return result;
        }
        Failures.noSuchElement();
        return null;
    }

    public final void remove() {
        throw new UnsupportedOperationException();
    }

}

/*
 * Encodes header lists into HPACK blocks in the out buffer. encodeHeaders first sends any pending
 * table-size update. For each header it then looks for a full or name-only match in the static
 * table and then the dynamic table, and writes an indexed field or a literal with or without
 * indexing. Literals pass through encodeLiteral and all integers through encodeInteger.
 * insertEntry and evictToSize keep the dynamic table packed at the end of its array: live entries
 * sit at headIndex+1 through the last slot, newest first, and tableSize sums their sizes against
 * maxTableSize.
 */
package libs;

import java.io.EOFException;

import java.util.ArrayList;
import java.util.Arrays;

public final class HpackEncoder {
    public final Buffer2 out;
    public int maxTableSize = 4096;
    /**
     * Integer.MAX_VALUE means no size below the current one has been recorded since the last
     * update was sent.
     */
    public int smallestTableSize = Integer.MAX_VALUE;
    public boolean tableSizeChanged = false;
    public HeaderEntry[] dynamicTable = new HeaderEntry[8];
    /**
     * Slot for the next insertion; 7 is the last slot of the 8-slot array, so the table starts
     * empty.
     */
    public int headIndex = 7;
    public int entryCount = 0;
    public int tableSize = 0;

    public HpackEncoder(Buffer2 buffer) {
        this.out = buffer;
    }

    /**
     * Evicts entries from the oldest end (highest index) until the recovered size reaches
     * bytesToRecover. Survivors then slide toward the end. Example: capacity 8, entries at 5..7,
     * evicting only slot 7 copies 5..6 to 6..7, clears slot 5 and sets headIndex to 5.
     */
    public final void evictToSize(int bytesToRecover) {
        if (bytesToRecover <= 0) {
            return;
        }
        // Taken before headIndex moves, so the copy below starts at the newest surviving entry.
        int firstIndex = this.headIndex + 1;
        int index = this.dynamicTable.length - 1;
        int remaining = bytesToRecover;
        int evicted = 0;
        while (true) {
            int head = this.headIndex;
            if (index < head || remaining <= 0) {
                break;
            }
            HeaderEntry headerEntry = this.dynamicTable[index];
            remaining -= headerEntry.size;
            this.tableSize -= headerEntry.size;
            this.entryCount--;
            evicted++;
            index--;
        }
        HeaderEntry[] table = this.dynamicTable;
        // entryCount is already reduced here, so exactly the surviving entries are moved.
        java.lang.System.arraycopy(table, firstIndex, table, firstIndex + evicted, this.entryCount);
        HeaderEntry[] currentTable = this.dynamicTable;
        int start = this.headIndex + 1;
        Arrays.fill(currentTable, start, start + evicted, null);
        this.headIndex += evicted;
    }

    public final void insertEntry(HeaderEntry headerEntry) {
        int entrySize = headerEntry.size;
        int maxSize = this.maxTableSize;
        // An entry larger than the whole table empties the table and is not stored.
        if (entrySize > maxSize) {
            Arrays.fill(this.dynamicTable, null);
            this.headIndex = this.dynamicTable.length - 1;
            this.entryCount = 0;
            this.tableSize = 0;
            return;
        }
        evictToSize((this.tableSize + entrySize) - maxSize);
        int newCount = this.entryCount + 1;
        HeaderEntry[] table = this.dynamicTable;
        // The table is full when this holds. Doubling copies the old entries into the upper half,
        // so they stay packed at the end. Example: 8 full slots become 16 with entries at 8..15
        // and headIndex 7.
        if (newCount > table.length) {
            HeaderEntry[] grown = new HeaderEntry[table.length * 2];
            HeaderEntry[] current = this.dynamicTable;
            java.lang.System.arraycopy(current, 0, grown, current.length, current.length);
            // This reads the old array's length, because the new array is only assigned on the
            // next line.
            this.headIndex = this.dynamicTable.length - 1;
            this.dynamicTable = grown;
        }
        int index = this.headIndex;
        this.headIndex = index - 1;
        this.dynamicTable[index] = headerEntry;
        this.entryCount++;
        this.tableSize += entrySize;
    }

    /**
     * Writes value as an HPACK integer. prefixMask is 2^N−1 for an N-bit prefix, and bits holds
     * the flag bits above it. Example: 1337 with mask 31 writes 31, then 154 (26 with the
     * continuation bit), then 10.
     */
    public final void encodeInteger(int value, int prefixMask, int bits) {
        Buffer2 buffer = this.out;
        if (value < prefixMask) {
            buffer.writeByte(bits | value);
            return;
        }
        buffer.writeByte(prefixMask | bits);
        int rest = value - prefixMask;
        while (rest >= 128) {
            this.out.writeByte((rest & 127) | 128);
            rest >>>= 7;
        }
        this.out.writeByte(rest);
    }

    /**
     * Huffman coding is chosen only when its rounded-up byte length is strictly shorter than the
     * raw bytes. Example: codes totalling 33 bits for 5 bytes give 5 bytes, so the raw form is
     * written.
     */
    public final void encodeLiteral(ByteString data) throws EOFException {
        long huffmanLength = 0;
        for (int i = 0; i < data.size(); i++) {
            huffmanLength += HuffmanCodec.CODE_LENGTHS[data.getByte(i) & 255];
        }
        if (((int) ((huffmanLength + 7) >> 3)) < data.size()) {
            Buffer2 huffmanBuffer = new Buffer2();
            long accumulator = 0;
            int accumulatorBits = 0;
            for (int i = 0; i < data.size(); i++) {
                int symbol = data.getByte(i) & 255;
                int code = HuffmanCodec.CODES[symbol];
                byte codeLength = HuffmanCodec.CODE_LENGTHS[symbol];
                // Bits collect in a long, and each full byte is taken from the top of the pending
                // bits.
                accumulator = (accumulator << codeLength) | code;
                accumulatorBits += codeLength;
                while (accumulatorBits >= 8) {
                    accumulatorBits -= 8;
                    huffmanBuffer.writeByte((int) (accumulator >> accumulatorBits));
                }
            }
            // The leftover bits are moved to the top of the final byte.
            if (accumulatorBits > 0) {
                // pad the last byte with one bits
                huffmanBuffer.writeByte((int) ((accumulator << (8 - accumulatorBits)) | (255 >>> accumulatorBits)));
            }
            ByteString encoded = new ByteString(huffmanBuffer.readByteArray(huffmanBuffer.size));
            // The 128 flag marks the length as Huffman-coded; the raw path below uses 0.
            encodeInteger(encoded.size(), 127, 128);
            encoded.writeTo(this.out);
            return;
        }
        encodeInteger(data.size(), 127, 0);
        data.writeTo(this.out);
    }

    public final void encodeHeaders(ArrayList list) throws EOFException {
        if (this.tableSizeChanged) {
            int smallest = this.smallestTableSize;
            // A size smaller than the current maximum is sent first, so the peer evicts down to it
            // before the final size arrives.
            if (smallest < this.maxTableSize) {
                encodeInteger(smallest, 31, 32);
            }
            this.tableSizeChanged = false;
            this.smallestTableSize = Integer.MAX_VALUE;
            encodeInteger(this.maxTableSize, 31, 32);
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            HeaderEntry headerEntry = (HeaderEntry) list.get(i);
            // Names are lowercased before lookup, so matching ignores case.
            ByteString name = headerEntry.name.toAsciiLowercase();
            ByteString value = headerEntry.value;
            Integer staticIndex = (Integer) StaticTable.NAME_TO_INDEX.get(name);
            int headerIndex;
            int headerNameIndex;
            if (staticIndex != null) {
                int index = staticIndex;
                // NAME_TO_INDEX is zero-based; adding 1 gives the HPACK index.
                headerNameIndex = index + 1;
                headerIndex = -1;
                // static entries 2 to 7 are also matched by value
                if (headerNameIndex > 1 && headerNameIndex < 8) {
                    HeaderEntry[] staticEntries = StaticTable.ENTRIES;
                    // ENTRIES[index] is the entry at HPACK index index+1, and
                    // ENTRIES[headerNameIndex] is the one after it. A value match therefore yields
                    // index+1 or index+2.
                    if (DeviceInfo.areEqual(staticEntries[index].value, value)) {
                        headerIndex = headerNameIndex;
                    } else if (DeviceInfo.areEqual(staticEntries[headerNameIndex].value, value)) {
                        headerIndex = index + 2;
                    }
                }
            } else {
                headerNameIndex = -1;
                headerIndex = -1;
            }
            if (headerIndex == -1) {
                int length = this.dynamicTable.length;
                for (int j = this.headIndex + 1; j < length; j++) {
                    if (DeviceInfo.areEqual(this.dynamicTable[j].name, name)) {
                        if (DeviceInfo.areEqual(this.dynamicTable[j].value, value)) {
                            // Slot j maps to an HPACK index just past the static table. The newest
                            // entry, at headIndex+1, gets the static table length plus 1.
                            headerIndex = (j - this.headIndex) + StaticTable.ENTRIES.length;
                            break;
                        } else if (headerNameIndex == -1) {
                            // Only the first (newest) dynamic name match is kept, and only when no
                            // static name matched.
                            headerNameIndex = (j - this.headIndex) + StaticTable.ENTRIES.length;
                        }
                    }
                }
            }
            if (headerIndex != -1) {
                encodeInteger(headerIndex, 127, 128);
            } else if (headerNameIndex == -1) {
                // 64 starts a literal with incremental indexing and a new name, so both strings
                // follow.
                this.out.writeByte(64);
                encodeLiteral(name);
                encodeLiteral(value);
                insertEntry(headerEntry);
            } else {
                ByteString prefix = HeaderEntry.PSEUDO_PREFIX;
                // Ordinary names and :authority are indexed. Other names starting with
                // PSEUDO_PREFIX are sent without indexing and are never added to the table.
                if (!name.startsWith(prefix, prefix.size()) || HeaderEntry.AUTHORITY.equals(name)) {
                    encodeInteger(headerNameIndex, 63, 64);
                    encodeLiteral(value);
                    insertEntry(headerEntry);
                } else {
                    encodeInteger(headerNameIndex, 15, 0);
                    encodeLiteral(value);
                }
            }
        }
    }
}

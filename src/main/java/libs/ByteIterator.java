/*
 * Steps through a ByteSequence's byte array in order. next returns each byte boxed, nextByte
 * returns it as a primitive, and removal is unsupported.
 */
package libs;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ByteIterator implements Iterator {
    public final ByteSequence source;
    public int index;
    public final int length;

    public ByteIterator(ByteSequence source) {
        this.source = source;
        index = 0;
        // The length is captured once here, and hasNext compares index against this snapshot.
        length = source.bytes.length;
    }

    @Override
    public final boolean hasNext() {
        return index < length;
    }

    @Override
    public final java.lang.Object next() {
        return nextByte();
    }

    public final byte nextByte() {
        try {
            byte[] bytes = this.source.bytes;
            int i = this.index;
            this.index = i + 1;
            return bytes[i];
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new NoSuchElementException(e.getMessage());
        }
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}

/*
 * Wraps a stream in a DataInputStream and keeps its own count of consumed bytes in position,
 * checked against total, the stream's available() at construction. The integer reads build values
 * byte by byte so byteOrder, big-endian by default, picks their layout, while readChar,
 * readBoolean, readUnsignedByte and readUTF go straight to the DataInputStream. The constructor
 * marks the stream, and seek resets to that mark for backward moves before skipping forward.
 * Several methods pass IOException through sneakyThrow, so checked exceptions can leave methods
 * that declare none.
 */
package libs;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

public final class CountingDataInput extends InputStream implements DataInput {
    public static final ByteOrder LITTLE_ENDIAN = ByteOrder.LITTLE_ENDIAN;
    public static final ByteOrder BIG_ENDIAN = ByteOrder.BIG_ENDIAN;

    /**
     * For an array, total becomes its length, because ByteArrayInputStream.available() reports the
     * bytes not yet read.
     */
    public CountingDataInput(byte[] bytes) {
        this(new ByteArrayInputStream(bytes));
    }

    @Override
    public final synchronized int available() {
        try {
            return data.available();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public final InputStream input;
    public final DataInputStream data;

    /**
     * readByte, readFully, readShort, readUnsignedShort, readInt, readLong and skipBytes limit
     * themselves to this count, while read, readBoolean, readChar, readUnsignedByte and readUTF do
     * not check it.
     */
    public final int total;
    /**
     * Bytes consumed by this object's reads and skips; seek sets it back to 0 when it rewinds.
     */
    public int position;
    /**
     * Chooses the layout for readShort, readUnsignedShort, readInt and readLong, and so for
     * readFloat, readDouble and readUnsignedInt built on them; a null value makes those reads
     * throw IOException.
     */
    public ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;

    public CountingDataInput(InputStream stream) {
        this.input = stream;
        this.data = new DataInputStream(stream);
        try {
            this.total = data.available();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
        this.position = 0;
        // Marks the start with total as the read limit so seek can reset here; this relies on the
        // wrapped stream supporting mark and reset.
        data.mark(total);
    }

    public final synchronized int getPosition() {
        return position;
    }

    @Override
    public final synchronized int skipBytes(int amount) {
        try {
            // Clamps to the bytes left before total, e.g. total 10, position 8 and amount 5 give
            // 2, so a skip never moves position past total.
            amount = Math.min(amount, total - position);

            int skipped = 0;
            // DataInputStream.skipBytes may skip fewer than asked, so this loops, stopping on a
            // zero result so it cannot spin at the end of the stream.
            while (skipped < amount) {
                int amountActuallySkipped = data.skipBytes(amount - skipped);
                if (amountActuallySkipped <= 0) {
                    break;
                }
                skipped += amountActuallySkipped;
            }
            position += skipped;
            return skipped;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Moves to an absolute offset. A target behind position resets to the mark, marks again for
     * later rewinds, and skips byteCount from 0; otherwise only the difference is skipped, e.g.
     * from position 10 seek(15) skips 5 while seek(4) resets and skips 4. A short skip, as for a
     * target past total, throws an undeclared IOException.
     */
    public final synchronized void seek(long byteCount) {
        try {
            long delta = position - byteCount;
            if (delta > 0) {
                position = 0;
                data.reset();
                data.mark(total);
            } else {
                byteCount -= position;
            }
            if (skipBytes((int) byteCount) != (int) byteCount) {
                throw new IOException("Couldn't seek up to the byteCount");
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final synchronized int read() throws IOException {
        ++position;
        return data.read();
    }

    @Override
    public final synchronized boolean readBoolean() throws IOException {
        ++position;
        return data.readBoolean();
    }

    @Override
    public final synchronized byte readByte() throws IOException {
        // position is advanced first, so a read at position == total fails before touching the
        // stream; a -1 from the stream also becomes EOFException.
        if (++position > total) {
            throw new EOFException();
        }
        final int temp = data.read();
        if (temp < 0) {
            throw new EOFException();
        }
        return (byte) temp;
    }

    @Override
    public final synchronized char readChar() throws IOException {
        position += 2;
        return data.readChar();
    }

    @Override
    public final synchronized double readDouble() throws IOException {
        // Built on readLong, so the double's bits follow byteOrder.
        return Double.longBitsToDouble(readLong());
    }

    @Override
    public final synchronized float readFloat() {
        // Built on readInt, so the float's bits follow byteOrder.
        return Float.intBitsToFloat(readInt());
    }

    @Override
    public final synchronized void readFully(byte[] buffer) {
        try {
            // position is advanced before the bounds check; the bytes must arrive from a single
            // read call, which is not repeated to fill the rest.
            position += buffer.length;
            if (position > total) {
                throw new EOFException();
            }
            if (data.read(buffer, 0, buffer.length) != buffer.length) {
                throw new IOException("Couldn't read up to the length of buffer");
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final synchronized void readFully(byte[] buffer, int offset, int length)
            throws IOException {
        position += length;
        if (position > total) {
            throw new EOFException();
        }
        if (data.read(buffer, offset, length) != length) {
            throw new IOException("Couldn't read up to the length of buffer");
        }
    }

    @Override
    public final synchronized int readInt() {
        try {
            position += 4;
            if (position > total) {
                throw new EOFException();
            }
            final int temp1 = data.read();
            final int temp2 = data.read();
            final int temp3 = data.read();
            final int temp4 = data.read();
            // OR-ing the results is negative when any byte is -1, meaning end of stream.
            if ((temp1 | temp2 | temp3 | temp4) < 0) {
                throw new EOFException();
            }
            // Bytes 01 02 03 04 give 0x04030201 when little-endian and 0x01020304 when big-endian.
            if (byteOrder == LITTLE_ENDIAN) {
                return (temp4 << 24) + (temp3 << 16) + (temp2 << 8) + temp1;
            } else if (byteOrder == BIG_ENDIAN) {
                return (temp1 << 24) + (temp2 << 16) + (temp3 << 8) + temp4;
            } else {
                throw new IOException("Invalid byte order: " + byteOrder);
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final java.lang.String readLine() {
        return null;
    }

    @Override
    public final synchronized long readLong() throws IOException {
        position += 8;
        if (position > total) {
            throw new EOFException();
        }
        final int temp1 = data.read();
        final int temp2 = data.read();
        final int temp3 = data.read();
        final int temp4 = data.read();
        final int temp5 = data.read();
        final int temp6 = data.read();
        final int temp7 = data.read();
        final int temp8 = data.read();
        if ((temp1 | temp2 | temp3 | temp4 | temp5 | temp6 | temp7 | temp8) < 0) {
            throw new EOFException();
        }
        if (byteOrder == LITTLE_ENDIAN) {
            return ((long) temp8 << 56) + ((long) temp7 << 48) + ((long) temp6 << 40) + ((long) temp5 << 32)
                    + ((long) temp4 << 24) + (temp3 << 16) + (temp2 << 8) + temp1;
        } else if (byteOrder == BIG_ENDIAN) {
            return ((long) temp1 << 56) + ((long) temp2 << 48) + ((long) temp3 << 40) + ((long) temp4 << 32)
                    + ((long) temp5 << 24) + (temp6 << 16) + (temp7 << 8) + temp8;
        } else {
            throw new IOException("Invalid byte order: " + byteOrder);
        }
    }

    @Override
    public final synchronized short readShort() {
        try {
            position += 2;
            if (position > total) {
                throw new EOFException();
            }
            final int temp1 = data.read();
            final int temp2 = data.read();
            if ((temp1 | temp2) < 0) {
                throw new EOFException();
            }

            if (byteOrder == LITTLE_ENDIAN) {
                return (short) ((temp2 << 8) + temp1);
            } else if (byteOrder == BIG_ENDIAN) {
                return (short) ((temp1 << 8) + temp2);
            } else {
                throw new IOException("Invalid byte order: " + byteOrder);
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final synchronized java.lang.String readUTF() throws IOException {
        // The length prefix is read by DataInputStream and so is always big-endian, whatever
        // byteOrder says; prefix and payload are copied into a new array so the library's
        // DataInputStream.readUTF does the modified UTF-8 decoding, and position grows by 2 plus
        // the length only after the payload was read.
        final int length = data.readUnsignedShort();
        final byte[] bytes = new byte[length + 2];
        bytes[0] = (byte) (length >>> 8);
        bytes[1] = (byte) length;
        data.readFully(bytes, 2, length);
        position += 2 + length;
        return DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(bytes)));
    }

    @Override
    public final synchronized int readUnsignedByte() throws IOException {
        ++position;
        return data.readUnsignedByte();
    }

    public final synchronized long readUnsignedInt() {
        // Masks the signed int into a long, e.g. -1 becomes 4294967295.
        return readInt() & 0xffffffffL;
    }

    @Override
    public final synchronized int readUnsignedShort() {
        try {
            position += 2;
            if (position > total) {
                throw new EOFException();
            }
            final int temp1 = data.read();
            final int temp2 = data.read();
            if ((temp1 | temp2) < 0) {
                throw new EOFException();
            }

            if (byteOrder == LITTLE_ENDIAN) {
                return (temp2 << 8) + temp1;
            } else if (byteOrder == BIG_ENDIAN) {
                return (temp1 << 8) + temp2;
            } else {
                throw new IOException("Invalid byte order: " + byteOrder);
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original exception is thrown unchanged; the
        // RuntimeException return type lets callers write throw sneakyThrow(e) so the compiler
        // sees the branch end, though the method never returns.
        throw (T) thrown;
    }

}

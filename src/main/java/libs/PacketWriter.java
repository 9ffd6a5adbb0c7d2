package libs;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Growable byte buffer of the SMB2 code, read and written in little-endian order. Writes append at
 * writePosition, reads take bytes from readPosition up to writePosition; reading past the written
 * bytes throws a BufferException. The multi-byte values of the put/write methods are unsigned and
 * keep their low bits; writeInt and writeShort write 16 bits, writeLong and writeValue 32 bits.
 */
public class PacketWriter {
    public byte[] buffer;
    public int readPosition;
    public int writePosition;
    /** The byte order that reads and writes this buffer's fields. */
    public final ValueReader reader;

    public PacketWriter() {
        this(new byte[256], 0);
    }

    /** A buffer over data, positioned for reading it from its start. */
    public PacketWriter(byte[] data) {
        this(data, data.length);
    }

    private PacketWriter(byte[] data, int written) {
        this.buffer = data;
        this.writePosition = written;
        this.reader = ValueReader.LITTLE_ENDIAN;
    }

    // ---- writing

    /** Makes room for count more bytes after writePosition. */
    public final void ensureCapacity(int count) {
        int need = this.writePosition + count;
        if (need > this.buffer.length) {
            this.buffer = Arrays.copyOf(this.buffer, Math.max(need, this.buffer.length * 2));
        }
    }

    /** Writes the first count bytes of data. */
    public final void putRawBytes(int count, byte[] data) {
        ensureCapacity(count);
        System.arraycopy(data, 0, this.buffer, this.writePosition, count);
        this.writePosition += count;
    }

    public final void putBytes(int count, byte[] data) {
        putRawBytes(count, data);
    }

    public final void writeBytes(int count, byte[] data) {
        putRawBytes(count, data);
    }

    public final void writeBlock(int count, byte[] data) {
        putRawBytes(count, data);
    }

    public final void writeData(int count, byte[] data) {
        putRawBytes(count, data);
    }

    public final void putByte(byte b) {
        ensureCapacity(1);
        this.buffer[this.writePosition++] = b;
    }

    public final void writeByte(byte b) {
        putByte(b);
    }

    /** Writes the low byteCount bytes of value, lowest first. */
    private void putNumber(long value, int byteCount) {
        ensureCapacity(byteCount);
        for (int i = 0; i < byteCount; i++) {
            this.buffer[this.writePosition++] = (byte) (value >>> (8 * i));
        }
    }

    public final void putUInt16(int value) {
        putNumber(value, 2);
    }

    public final void writeUInt16(int value) {
        putNumber(value, 2);
    }

    public final void writeShort(int value) {
        putNumber(value, 2);
    }

    public final void writeInt(int value) {
        putNumber(value, 2);
    }

    public final void putUInt32(long value) {
        putNumber(value, 4);
    }

    public final void writeUInt32(long value) {
        putNumber(value, 4);
    }

    public final void writeLong(long value) {
        putNumber(value, 4);
    }

    public final void writeValue(long value) {
        putNumber(value, 4);
    }

    public final void writeLength(long value) {
        putNumber(value, 4);
    }

    public final void putUInt64(long value) {
        putNumber(value, 8);
    }

    public final void writeUInt64(long value) {
        putNumber(value, 8);
    }

    public final void writeOffset(long value) {
        putNumber(value, 8);
    }

    /** Writes count zero bytes. */
    public final void putReserved(int count) {
        ensureCapacity(count);
        Arrays.fill(this.buffer, this.writePosition, this.writePosition + count, (byte) 0);
        this.writePosition += count;
    }

    public final void putReserved4() {
        putReserved(4);
    }

    public final void writeReserved4() {
        putReserved(4);
    }

    public final void writeReserved() {
        putReserved(2);
    }

    public final void writeReserved2() {
        putReserved(2);
    }

    /** Pads with zero bytes up to the next multiple of eight. */
    public final void alignToEight() {
        putReserved((8 - this.writePosition % 8) % 8);
    }

    /** Writes the string's bytes in charset, without a length or terminator. */
    public final void putString(String text, Charset charset) {
        byte[] bytes = text.getBytes(charset);
        putRawBytes(bytes.length, bytes);
    }

    public final void writeString(String text, Charset charset) {
        putString(text, charset);
    }

    /** Writes the string, then a zero character: two bytes in UTF-16, else one. */
    public final void putNullTerminatedString(String text, Charset charset) {
        putString(text, charset);
        putReserved(charWidth(charset));
    }

    // ---- reading

    public final int remaining() {
        return this.writePosition - this.readPosition;
    }

    public final int available() {
        return remaining();
    }

    private void checkAvailable(int count) {
        if (count < 0 || count > remaining()) {
            throw new BufferException("Buffer underflow: " + count + " bytes wanted, " + remaining() + " left");
        }
    }

    /** Reads count bytes into the start of dest. */
    public final void readRawBytes(int count, byte[] dest) {
        checkAvailable(count);
        System.arraycopy(this.buffer, this.readPosition, dest, 0, count);
        this.readPosition += count;
    }

    public final void readBytes(int count, byte[] dest) {
        readRawBytes(count, dest);
    }

    public final void readInto(int count, byte[] dest) {
        readRawBytes(count, dest);
    }

    public final void readFully(int count, byte[] dest) {
        readRawBytes(count, dest);
    }

    public final void read(int count, byte[] dest) {
        readRawBytes(count, dest);
    }

    public final byte[] readBytes(int count) {
        byte[] bytes = new byte[count];
        readRawBytes(count, bytes);
        return bytes;
    }

    public final byte[] readRaw(int count) {
        return readBytes(count);
    }

    public final byte readByte() {
        checkAvailable(1);
        return this.buffer[this.readPosition++];
    }

    /** Reads byteCount bytes, lowest first, as an unsigned number. */
    private long readNumber(int byteCount) {
        checkAvailable(byteCount);
        long value = 0;
        for (int i = 0; i < byteCount; i++) {
            value |= (this.buffer[this.readPosition++] & 0xFFL) << (8 * i);
        }
        return value;
    }

    public final int readUInt16() {
        return (int) readNumber(2);
    }

    public final int readShort() {
        return (int) readNumber(2);
    }

    public final int readStructureSize() {
        return (int) readNumber(2);
    }

    /** A 32-bit value; one above Integer.MAX_VALUE comes back negative. */
    public final int readInt() {
        return (int) readNumber(4);
    }

    public final int readInt32() {
        return (int) readNumber(4);
    }

    public final int readSize() {
        return (int) readNumber(4);
    }

    public final void skip(int count) {
        checkAvailable(count);
        this.readPosition += count;
    }

    public final void skipBytes(int count) {
        skip(count);
    }

    public final void consume(int count) {
        skip(count);
    }

    /** Reads length characters of charset: 2 * length bytes in UTF-16, else length bytes. */
    public final String readString(int length, Charset charset) {
        return new String(readBytes(length * charWidth(charset)), charset);
    }

    /** Reads up to the next zero character and skips it. */
    public final String readNullTerminatedString(Charset charset) {
        int width = charWidth(charset);
        int end = this.readPosition;
        while (true) {
            if (end + width > this.writePosition) {
                throw new BufferException("No string terminator before the end of the buffer");
            }
            boolean zero = true;
            for (int i = 0; i < width; i++) {
                zero &= this.buffer[end + i] == 0;
            }
            if (zero) {
                break;
            }
            end += width;
        }
        String text = new String(this.buffer, this.readPosition, end - this.readPosition, charset);
        this.readPosition = end + width;
        return text;
    }

    /** The bytes from readPosition up to writePosition. */
    public final byte[] toByteArray() {
        return Arrays.copyOfRange(this.buffer, this.readPosition, this.writePosition);
    }

    private static int charWidth(Charset charset) {
        return charset.name().startsWith("UTF-16") ? 2 : 1;
    }
}

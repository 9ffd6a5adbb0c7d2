/*
 * Two untyped slots, buffer and output, and the ints position and limit take their meaning from
 * the constructor used, and each group of methods casts them to match. With an OutputStream and a
 * byte array it buffers varint-tagged fields; position is the capacity and limit the count of
 * pending bytes. With a String it scans path syntax, with position as the cursor and limit as the
 * trimmed length, using an SvgNumberParser for numbers. With no arguments it records path commands
 * as bytes and their coordinates as floats for later replay. With a channel list or table it
 * builds ARGB bitmaps sized position by limit.
 */
package libs;

import android.graphics.Bitmap;

import com.fenbemex.widgets.MiEditor;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Locale;
import java.util.Vector;

public class PathWriter implements PathCommandSink {

    public int position;
    public java.lang.Object buffer;
    public java.lang.Object output;
    public int limit;

    /**
     * Writes the tag (field number shifted left 3, with wire type 2), then the byte length, then
     * the bytes. Field 1 holding 3 bytes therefore starts with 0x0A 0x03.
     */
    public void writeLengthDelimited(int i, CastMode castMode) {
        writeVarint32(i << 3 | 2);
        writeVarint32(castMode.size());
        writeBytes(castMode);
    }

    /**
     * Matches the size of writeLengthDelimited's output. The wire type bits are left out because
     * the low 3 bits never change the varint length of the tag.
     */
    public static int lengthDelimitedSize(int i, CastMode castMode) {
        return varintSize(castMode.size()) + varintSize(i << 3) + castMode.size();
    }

    /**
     * Negative values count as 10 bytes because writeIntField sign-extends them to 64 bits, and 64
     * bits in 7-bit groups need 10 bytes.
     */
    public static int varintFieldSize(int i, int i2) {
        return varintSize(i << 3) + (i2 >= 0 ? varintSize(i2) : 10);
    }

    /**
     * Counts 7-bit groups: each mask tests the bits above 7, 14, 21 or 28. So 127 takes 1 byte,
     * 128 takes 2, and any negative value takes 5.
     */
    public static int varintSize(int i) {
        if ((i & -128) == 0) {
            return 1;
        }
        if ((i & -16384) == 0) {
            return 2;
        }
        if ((-2097152 & i) == 0) {
            return 3;
        }
        return (i & -268435456) == 0 ? 4 : 5;
    }

    /**
     * Only space, newline, carriage return and tab count; form feed and other Unicode spaces do
     * not.
     */
    public static boolean isWhitespace(int i) {
        return i == 32 || i == 10 || i == 13 || i == 9;
    }

    /**
     * Flushes first when the pending count reaches capacity, so there is always room for this
     * byte; limit is the next write index.
     */
    public void writeByte(int i) {
        byte b = (byte) i;
        if (this.limit == this.position) {
            flushBuffer();
        }
        byte[] bArr = (byte[]) this.buffer;
        int i2 = this.limit;
        this.limit = i2 + 1;
        bArr[i2] = b;
    }

    /**
     * Skips an optional comma or whitespace separator before parsing. On NaN the cursor stays just
     * after that separator.
     */
    public float readFloat() {
        skipSeparator();
        SvgNumberParser commandStatus = (SvgNumberParser) this.output;
        java.lang.String str = (java.lang.String) this.buffer;
        float parseFloat = commandStatus.parseFloat(this.position, this.limit, str);
        if (!Float.isNaN(parseFloat)) {
            this.position = commandStatus.position;
        }
        return parseFloat;
    }

    /**
     * Reads up to the next whitespace. Returns null at the end, or when the cursor already sits on
     * whitespace.
     */
    public java.lang.String readToken() {
        return readUntil(' ', false);
    }

    /**
     * Writes the pending bytes whenever an output stream is set, however few there are; with no
     * stream it does nothing.
     */
    public void flushIfFull() {
        if (((OutputStream) this.output) != null) {
            flushBuffer();
        }
    }

    /**
     * Doubles the command array when it is full, so position counts the recorded commands; from
     * the initial 8 bytes, the ninth command grows it to 16.
     */
    public void appendByte(byte b) {
        if (this.position == ((byte[]) this.buffer).length) {
            byte[] bArr = new byte[((byte[]) this.buffer).length * 2];
            java.lang.System.arraycopy(this.buffer, 0, bArr, 0, ((byte[]) this.buffer).length);
            this.buffer = bArr;
        }
        byte[] bArr2 = (byte[]) this.buffer;
        int i = this.position;
        this.position = i + 1;
        bArr2[i] = b;
    }

    /**
     * Same as readFloat, but without skipping a separator first.
     */
    public float readFloatValue() {
        SvgNumberParser commandStatus = (SvgNumberParser) this.output;
        java.lang.String str = (java.lang.String) this.buffer;
        float parseFloat = commandStatus.parseFloat(this.position, this.limit, str);
        if (!Float.isNaN(parseFloat)) {
            this.position = commandStatus.position;
        }
        return parseFloat;
    }

    /**
     * Parses a number, then an optional unit code from readEscape; a code of 0 becomes 1. For
     * example, "50%" gives code 9 with value 50, and NaN gives null.
     */
    public GradientValue readMeasure() {
        float readFloatValue = readFloatValue();
        if (Float.isNaN(readFloatValue)) {
            return null;
        }
        int readEscape = readEscape();
        if (readEscape == 0) {
            return new GradientValue(1, readFloatValue);
        }
        return new GradientValue(readEscape, readFloatValue);
    }

    /**
     * Matches only when the whole string fits before limit; the cursor moves past it only on a
     * match.
     */
    public boolean consumeString(java.lang.String str) {
        int length = str.length();
        int i = this.position;
        boolean z = true;
        if (i > this.limit - length || !((java.lang.String) this.buffer).substring(i, i + length).equals(str)) {
            z = false;
        }
        if (z) {
            this.position += length;
        }
        return z;
    }

    /**
     * In writer form, position minus limit is the free buffer space. If the bytes fit, they are
     * copied in. Otherwise the free space is filled and flushed, and the rest is either copied
     * into the emptied buffer or, if it is larger than the whole buffer, written straight to the
     * stream.
     */
    public void writeBytes(CastMode castMode) {
        int size = castMode.size();
        byte[] bArr = (byte[]) this.buffer;
        int i = this.position - this.limit;
        if (i >= size) {
            castMode.copyTo(0, this.limit, size, bArr);
            this.limit += size;
            return;
        }
        castMode.copyTo(0, this.limit, i, bArr);
        int i2 = size - i;
        this.limit = this.position;
        flushBuffer();
        // For example, with capacity 8, 5 bytes pending and 10 to write: 3 bytes fill the buffer,
        // it is flushed, and the remaining 7 start the next buffer with limit 7.
        if (i2 <= this.position) {
            castMode.copyTo(i, 0, i2, bArr);
            this.limit = i2;
            return;
        }
        OutputStream outputStream = (OutputStream) this.output;
        if (i < 0) {
            MultiFunction.throwIndexOutOfBounds(StringUtil.concat(i, "Source offset < 0: "));
            return;
        }
        if (i2 < 0) {
            MultiFunction.throwIndexOutOfBounds(StringUtil.concat(i2, "Length < 0: "));
            return;
        }
        int i3 = i + i2;
        if (i3 > castMode.size()) {
            MultiFunction.throwIndexOutOfBounds(StringUtil.concat(i3, "Source end offset exceeded: "));
            return;
        }
        if (i2 > 0) {
            castMode.writeTo(outputStream, i, i2);
        }
    }

    /**
     * Accepts single or double quotes and returns the text up to the first matching quote, moving
     * the cursor past it; 'abc' gives abc. If the quote is unclosed, the cursor is restored and
     * null is returned.
     */
    public java.lang.String readQuoted() {
        java.lang.String str = (java.lang.String) this.buffer;
        if (isAtEnd()) {
            return null;
        }
        int i = this.position;
        char charAt = str.charAt(i);
        if (charAt != '\'' && charAt != '\"') {
            return null;
        }
        int nextChar = nextChar();
        while (nextChar != -1 && nextChar != charAt) {
            nextChar = nextChar();
        }
        if (nextChar == -1) {
            this.position = i;
            return null;
        }
        int i2 = this.position;
        this.position = i2 + 1;
        return str.substring(i + 1, i2);
    }

    /**
     * The tag keeps its low 3 bits zero. Negative values go through writeVarint64, so they are
     * sign-extended to 10 bytes, which matches varintFieldSize.
     */
    public void writeIntField(int i, int i2) {
        writeVarint32(i << 3);
        if (i2 >= 0) {
            writeVarint32(i2);
        } else {
            writeVarint64(i2);
        }
    }

    /**
     * Returns one plane of width times height bytes, where position is the width and limit the
     * height. In table form it returns the stored array. In list form, the first two bytes of the
     * matching entry give the compression: 0 copies the raw bytes that follow, and 1 reads height
     * big-endian 16-bit row lengths and expands each compressed row to width bytes via
     * AbstractKeyAgreement.decode. Any other code is reported through
     * DispatchFunction.throwRuntime.
     */
    public byte[] getChannelBytes(int i) {
        int i2 = this.limit;
        int i3 = this.position;
        byte[][] bArr = (byte[][]) this.output;
        if (bArr == null) {
            for (ChannelData channelData : (java.util.List<ChannelData>) this.buffer) {
                if (i == channelData.id) {
                    byte[] bArr2 = channelData.data;
                    if (bArr2 != null) {
                        int i4 = ((bArr2[0] & 255) << 8) | (bArr2[1] & 255);
                        if (i4 != 0) {
                            if (i4 == 1) {
                                // With a height of 3, the row lengths fill bytes 2 to 7, and
                                // compressed data starts at offset 8.
                                short[] sArr = new short[i2];
                                int i5 = 2;
                                for (int i6 = 0; i6 < i2; i6++) {
                                    sArr[i6] = (short) ((((bArr2[i5] & 255) << 8) | (bArr2[i5 + 1] & 255)) & 65535);
                                    i5 += 2;
                                }
                                byte[] bArr3 = new byte[i2 * i3];
                                int i7 = 0;
                                // The input offset advances by each row's stored length, while the
                                // output offset advances by one width per row.
                                for (int i8 = 0; i8 < i2; i8++) {
                                    short s = sArr[i8];
                                    AbstractKeyAgreement.decode(i5, s, i7, bArr2, bArr3);
                                    i5 += s;
                                    i7 += i3;
                                }
                                return bArr3;
                            }
                            DispatchFunction.throwRuntime(StringUtil.concat(i4, "Unsupported channel compression: "));
                            return null;
                        }
                        byte[] bArr4 = new byte[i2 * i3];
                        java.lang.System.arraycopy(bArr2, 2, bArr4, 0, bArr4.length);
                        return bArr4;
                    }
                }
            }
        } else if (i >= 0 && bArr[i] != null) {
            return bArr[i];
        }
        // Reached when no stored data matches the id, including a null table entry or a negative
        // id in table form.
        int i9 = i3 * i2;
        // a missing alpha channel (-1) is fully opaque, other channels are zero
        byte b = (byte) (i != -1 ? 0 : 255);
        byte[] bArr5 = new byte[i9];
        if (b != 0) {
            for (int i10 = 0; i10 < i9; i10++) {
                bArr5[i10] = b;
            }
        }
        return bArr5;
    }

    /**
     * Emits 7 bits per byte, low bits first, with the high bit set on every byte but the last; 300
     * becomes 0xAC 0x02. The unsigned shift makes a negative value end after 5 bytes.
     */
    public void writeVarint32(int i) {
        int i2 = i;
        while ((i2 & -128) != 0) {
            writeByte((i2 & 127) | 128);
            i2 >>>= 7;
        }
        writeByte(i2);
    }

    /**
     * Reads from the cursor up to, but not including, the stop character, and also stops at
     * whitespace when the flag is false. Returns null, with the cursor unchanged, at the end or
     * when the first character already stops the token.
     */
    public java.lang.String readUntil(char c, boolean z) {
        java.lang.String str = (java.lang.String) this.buffer;
        if (isAtEnd()) {
            return null;
        }
        char charAt = str.charAt(this.position);
        if ((z || !isWhitespace(charAt)) && charAt != c) {
            int i = this.position;
            for (int nextChar = nextChar(); nextChar != -1 && nextChar != c && (z || !isWhitespace(nextChar)); nextChar = nextChar()) {
            }
            return str.substring(i, this.position);
        }
        return null;
    }

    /**
     * Same grouping over 64 bits; an int -1, once sign-extended, produces nine 0xFF bytes followed
     * by 0x01.
     */
    public void writeVarint64(long j) {
        long j2 = j;
        while ((-128 & j2) != 0) {
            writeByte((((int) j2) & 127) | 128);
            j2 >>>= 7;
        }
        writeByte((int) j2);
    }

    /**
     * Builds an ARGB_8888 bitmap of width position and height limit, using channels 0, 1 and 2 as
     * red, green and blue and channel -1 as alpha. A zero width or height returns null. Missing
     * channels come back as zero planes, or as opaque planes for alpha.
     */
    public Bitmap toBitmap() {
        if (this.position == 0 || this.limit == 0) {
            return null;
        }
        byte[] channelBytes = getChannelBytes(0);
        byte[] channelBytes2 = getChannelBytes(1);
        byte[] channelBytes3 = getChannelBytes(2);
        byte[] channelBytes4 = getChannelBytes(-1);
        Bitmap createBitmap = Bitmap.createBitmap(this.position, this.limit, Bitmap.Config.ARGB_8888);
        int[] iArr = new int[createBitmap.getWidth() * createBitmap.getHeight()];
        // Packs alpha<<24 | red<<16 | green<<8 | blue; masking with 255 stops each byte from
        // sign-extending into the higher bits.
        for (int length = iArr.length - 1; length >= 0; length--) {
            iArr[length] = ((channelBytes4[length] & 255) << 24) | ((channelBytes[length] & 255) << 16) | ((channelBytes2[length] & 255) << 8) | (channelBytes3[length] & 255);
        }
        createBitmap.setPixels(iArr, 0, createBitmap.getWidth(), 0, 0, createBitmap.getWidth(), createBitmap.getHeight());
        return createBitmap;
    }

    /**
     * Returns the next character code and advances the cursor, or null at the end.
     */
    public Integer readChar() {
        if (this.position == this.limit) {
            return null;
        }
        java.lang.String str = (java.lang.String) this.buffer;
        int i = this.position;
        this.position = i + 1;
        return Integer.valueOf(str.charAt(i));
    }

    /**
     * A NaN argument returns NaN at once without reading, so a chain of reads stops after the
     * first failure.
     */
    public float readFloatOrNaN(float f) {
        if (Float.isNaN(f)) {
            return Float.NaN;
        }
        skipSeparator();
        return readFloatValue();
    }

    /**
     * The argument acts only as a guard: null returns null without reading. Otherwise it reads a
     * single 0 or 1 after an optional separator, and returns null for any other character.
     */
    public Boolean readBoolean(java.lang.Object obj) {
        if (obj != null) {
            skipSeparator();
            int i = this.position;
            if (i != this.limit) {
                char charAt = ((java.lang.String) this.buffer).charAt(i);
                if (charAt == '0' || charAt == '1') {
                    this.position++;
                    return Boolean.valueOf(charAt == '1');
                }
            }
        }
        return null;
    }

    /**
     * Skips whitespace, then at most one comma with the whitespace after it; returns true only if
     * a comma was consumed.
     */
    public boolean skipSeparator() {
        skipWhitespace();
        int i = this.position;
        if (i == this.limit) {
            return false;
        }
        if (((java.lang.String) this.buffer).charAt(i) != ',') {
            return false;
        }
        this.position++;
        skipWhitespace();
        return true;
    }

    /**
     * Doubles the coordinate array once when fewer than i free slots remain. One doubling is
     * enough because callers ask for at most 6 slots and the array starts at 16.
     */
    public void ensureFloatCapacity(int i) {
        float[] fArr = (float[]) this.output;
        if (fArr.length < this.limit + i) {
            float[] fArr2 = new float[fArr.length * 2];
            java.lang.System.arraycopy(fArr, 0, fArr2, 0, fArr.length);
            this.output = fArr2;
        }
    }

    public boolean isAtEnd() {
        return this.position == this.limit;
    }

    /**
     * Returns 9 for a percent sign and advances past it. Otherwise it parses the next two
     * characters as hexadecimal, so "1f" gives 31. It returns 0 without moving at the end, with
     * fewer than two characters left, or on a NumberFormatException, which is caught through its
     * IllegalArgumentException supertype.
     */
    public int readEscape() {
        java.lang.String str = (java.lang.String) this.buffer;
        if (isAtEnd()) {
            return 0;
        }
        char charAt = str.charAt(this.position);
        int i = this.position;
        if (charAt == '%') {
            this.position = i + 1;
            return 9;
        } else if (i > this.limit - 2) {
            return 0;
        } else {
            try {
                int parseByte = Integer.parseInt(str.substring(i, i + 2).toLowerCase(Locale.US), 16);
                this.position += 2;
                return parseByte;
            } catch (IllegalArgumentException unused) {
                return 0;
            }
        }
    }

    /**
     * Records command byte 1 and two floats; limit counts floats, not commands.
     */
    @Override // libs.PathCommandSink
    public void lineTo(float f, float f2) {
        appendByte((byte) 1);
        ensureFloatCapacity(2);
        float[] fArr = (float[]) this.output;
        int i = this.limit;
        fArr[i] = f;
        fArr[i + 1] = f2;
        this.limit = i + 2;
    }

    /**
     * Command byte 0, followed by one point.
     */
    @Override // libs.PathCommandSink
    public void moveTo(float f, float f2) {
        appendByte((byte) 0);
        ensureFloatCapacity(2);
        float[] fArr = (float[]) this.output;
        int i = this.limit;
        fArr[i] = f;
        fArr[i + 1] = f2;
        this.limit = i + 2;
    }

    /**
     * Command byte 2, followed by six floats.
     */
    @Override // libs.PathCommandSink
    public void cubicTo(float f, float f2, float f3, float f4, float f5, float f6) {
        appendByte((byte) 2);
        ensureFloatCapacity(6);
        float[] fArr = (float[]) this.output;
        int i = this.limit;
        fArr[i] = f;
        fArr[i + 1] = f2;
        fArr[i + 2] = f3;
        fArr[i + 3] = f4;
        fArr[i + 4] = f5;
        fArr[i + 5] = f6;
        this.limit = i + 6;
    }

    /**
     * Command byte 8 carries no coordinates, so replay does not advance the float index for it.
     */
    @Override // libs.PathCommandSink
    public void close() {
        appendByte((byte) 8);
    }

    /**
     * Advances the cursor by one only when the current character matches.
     */
    public boolean consumeChar(char c) {
        int i = this.position;
        boolean z = i < this.limit && ((java.lang.String) this.buffer).charAt(i) == c;
        if (z) {
            this.position++;
        }
        return z;
    }

    /**
     * Writes the pending bytes and resets limit to 0. With no stream it throws
     * StorageErrorException; any throwable, including a checked IOException, is rethrown unchanged
     * without being declared.
     */
    public void flushBuffer() {
        try {
            OutputStream outputStream = (OutputStream) this.output;
            if (outputStream != null) {
                outputStream.write((byte[]) this.buffer, 0, this.limit);
                this.limit = 0;
                return;
            }
            throw new StorageErrorException((byte) 1);
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    /**
     * The size i becomes the flush threshold, because this constructor sets position to the array
     * length.
     */
    public static PathWriter forStream(OutputStream outputStream, int i) {
        return new PathWriter(outputStream, new byte[i]);
    }

    /**
     * Advances the cursor one step and returns the character now under it, or -1 once the cursor
     * reaches limit; the cursor never moves past limit.
     */
    public int nextChar() {
        int i = this.position;
        if (i == this.limit) {
            return -1;
        }
        int i2 = i + 1;
        this.position = i2;
        if (i2 >= this.limit) {
            return -1;
        }
        return ((java.lang.String) this.buffer).charAt(i2);
    }

    public void skipWhitespace() {
        while (true) {
            int i = this.position;
            if (i < this.limit && isWhitespace(((java.lang.String) this.buffer).charAt(i))) {
                this.position++;
            } else {
                return;
            }
        }
    }

    /**
     * Command byte 3, followed by four floats.
     */
    @Override // libs.PathCommandSink
    public void quadTo(float f, float f2, float f3, float f4) {
        appendByte((byte) 3);
        ensureFloatCapacity(4);
        float[] fArr = (float[]) this.output;
        int i = this.limit;
        fArr[i] = f;
        fArr[i + 1] = f2;
        fArr[i + 2] = f3;
        fArr[i + 3] = f4;
        this.limit = i + 4;
    }

    /**
     * Walks the recorded command bytes in order and reads each command's coordinates from a
     * separate float index. The two stay aligned only because each recording method appends
     * exactly the number of floats replay reads for that command.
     */
    public void replay(PathCommandSink sink) {
        int i = 0;
        int i2 = 0;
        while (i < this.position) {
            byte b = ((byte[]) this.buffer)[i];
            if (b == 0) {
                float[] fArr = (float[]) this.output;
                sink.moveTo(fArr[i2], fArr[i2 + 1]);
                i2 += 2;
            } else if (b == 1) {
                float[] fArr2 = (float[]) this.output;
                sink.lineTo(fArr2[i2], fArr2[i2 + 1]);
                i2 += 2;
            } else if (b == 2) {
                float[] fArr3 = (float[]) this.output;
                sink.cubicTo(fArr3[i2], fArr3[i2 + 1], fArr3[i2 + 2], fArr3[i2 + 3], fArr3[i2 + 4], fArr3[i2 + 5]);
                i2 += 6;
            } else if (b == 3) {
                float[] fArr4 = (float[]) this.output;
                sink.quadTo(fArr4[i2], fArr4[i2 + 1], fArr4[i2 + 2], fArr4[i2 + 3]);
                i2 += 4;
            } else if (b == 8) {
                sink.close();
            } else {
                // Command bytes 4 to 7 are arcs: bit 1 carries the first flag and bit 0 the
                // second, so 7 means both are true.
                boolean z = (b & 2) != 0;
                boolean z2 = (b & 1) != 0;
                float[] fArr5 = (float[]) this.output;
                sink.arcTo(fArr5[i2], fArr5[i2 + 1], fArr5[i2 + 2], z, z2, fArr5[i2 + 3], fArr5[i2 + 4]);
                i2 += 5;
            }
            i++;
        }
    }

    /**
     * Encodes the flags into the command byte as 4, plus 2 for the first flag and 1 for the
     * second. Arcs thus use bytes 4 to 7 and never clash with commands 0 to 3 or 8. Five floats
     * follow.
     */
    @Override // libs.PathCommandSink
    public void arcTo(float f, float f2, float f3, boolean z, boolean z2, float f4, float f5) {
        int i = 4;
        if (z) {
            i = 6;
        }
        appendByte((byte) (i | (z2 ? 1 : 0)));
        ensureFloatCapacity(5);
        float[] fArr = (float[]) this.output;
        int i2 = this.limit;
        fArr[i2] = f;
        fArr[i2 + 1] = f2;
        fArr[i2 + 2] = f3;
        fArr[i2 + 3] = f4;
        fArr[i2 + 4] = f5;
        this.limit = i2 + 5;
    }

    public PathWriter(ByteBuffer byteBuffer, ByteBuffer byteBuffer2, int i, int i2) {
        super();
        this.buffer = byteBuffer;
        this.output = byteBuffer2;
        this.position = i;
        this.limit = i2;
    }

    /**
     * Trims the input first, so limit is the trimmed length and leading or trailing whitespace
     * never reaches the scanner.
     */
    public PathWriter(java.lang.String str) {
        this.position = 0;
        this.output = new SvgNumberParser();
        java.lang.String trim = str.trim();
        this.buffer = trim;
        this.limit = trim.length();
    }

    /**
     * List form: output stays null, so getChannelBytes searches the list; position is the width
     * and limit the height.
     */
    public PathWriter(int i, int i2, java.util.List list) {
        this.output = null;
        this.buffer = list;
        this.position = i;
        this.limit = i2;
    }

    public PathWriter(MiEditor mTab) {
        output = mTab;
        buffer = new Vector();
    }

    /**
     * Recorder form: the command array starts at 8 bytes and the coordinate array at 16, and both
     * grow on demand.
     */
    public PathWriter() {
        position = 0;
        limit = 0;
        buffer = new byte[8];
        output = new float[16];
    }

    public PathWriter(int i, byte[] bArr) {
        output = null;
        buffer = bArr;
        limit = 0;
        position = i;
    }

    /**
     * Table form: getChannelBytes indexes this array directly by channel id.
     */
    public PathWriter(byte[][] bArr, int position, int limit) {
        output = bArr;
        buffer = null;
        this.position = position;
        this.limit = limit;
    }

    /**
     * Position holds the array length as the capacity, and limit, the pending count, starts at 0.
     */
    public PathWriter(OutputStream outputStream, byte[] bArr) {
        output = outputStream;
        buffer = bArr;
        limit = 0;
        position = bArr.length;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

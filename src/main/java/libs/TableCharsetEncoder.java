/*
 * A single-byte charset encoder driven by two tables. pageIndex maps a char's high byte to a start
 * offset in decodeTable, and that entry gives the output byte; 65533 marks chars with no mapping.
 * encodeLoop uses direct array indexing when both buffers are array-backed and get/put otherwise.
 * Both paths stop at the first char that cannot be mapped. Surrogate chars are classified through
 * a lazily created DecodeState kept in fallback, which holds the CoderResult and whether a full
 * pair was seen.
 */
package libs;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

public final class TableCharsetEncoder extends CharsetEncoder {
    /**
     * Indexed by page start plus low byte; only the low 8 bits of an entry reach the output.
     */
    public final char[] decodeTable;
    public final char[] pageIndex;
    /**
     * Created on the first surrogate encountered and reused by later encodeLoop calls.
     */
    public DecodeState fallback;

    public TableCharsetEncoder(Charset charset, char[] table, char[] pages) {
        super(charset, 1.0f, 1.0f);
        this.decodeTable = table;
        this.pageIndex = pages;
    }

    // The high byte selects a page, the low byte the entry within it.
    public final int lookup(char c) {
        // '\b' is 8, so for c = 0x0141 this reads pageIndex[1], and the result is
        // decodeTable[pageIndex[1] + 0x41].
        char page = this.pageIndex[c >> '\b'];
        // A page marked 65533 makes all 256 chars sharing that high byte unmappable without a
        // table read.
        if (page == 65533) {
            return 65533;
        }
        return this.decodeTable[page + (c & 255)];
    }

    @Override // java.nio.charset.CharsetEncoder
    public final boolean canEncode(char ch) {
        return lookup(ch) != 65533;
    }

    @Override // java.nio.charset.CharsetEncoder
    public final CoderResult encodeLoop(CharBuffer charBuffer, ByteBuffer byteBuffer) {
        CoderResult result;
        // The fast path works on backing arrays with absolute indices that include arrayOffset,
        // and hands the positions back only once, at the end.
        if (charBuffer.hasArray() && byteBuffer.hasArray()) {
            char[] chars = charBuffer.array();
            int inPos = charBuffer.arrayOffset() + charBuffer.position();
            int inLimit = charBuffer.arrayOffset() + charBuffer.limit();
            byte[] bytes = byteBuffer.array();
            int outPos = byteBuffer.arrayOffset() + byteBuffer.position();
            // count is the smaller of the input left and the output room; for example, 10 chars
            // into 4 free bytes gives 4 iterations, after which inPos < inLimit yields OVERFLOW.
            int count = Math.min((byteBuffer.arrayOffset() + byteBuffer.limit()) - outPos, inLimit - inPos);
            while (true) {
                int next = count - 1;
                if (count <= 0) {
                    break;
                }
                char ch = chars[inPos];
                int mapped = lookup(ch);
                if (mapped != 65533) {
                    // The cast keeps the low 8 bits of the table value.
                    bytes[outPos] = (byte) mapped;
                    inPos++;
                    outPos++;
                    count = next;
                } else {
                    // 55296..57343 is the surrogate range; any other unmapped char is reported as
                    // unmappable with length 1.
                    if (ch >= 55296 && ch <= 57343) {
                        int codePoint;
                        DecodeState decodeState = this.fallback;
                        if (decodeState == null) {
                            decodeState = new DecodeState((byte) 1);
                            this.fallback = decodeState;
                        }
                        if (Character.isHighSurrogate(ch)) {
                            // A high surrogate in the last input slot cannot be judged yet, so
                            // UNDERFLOW asks the caller for more input.
                            if (inLimit - inPos < 2) {
                                decodeState.state = CoderResult.UNDERFLOW;
                                codePoint = -1;
                            } else if (Character.isLowSurrogate(chars[inPos + 1])) {
                                // A valid pair is still unmappable, since the table covers only
                                // single chars; setting Byte to true makes the reported length 2.
                                codePoint = Character.toCodePoint(ch, chars[inPos + 1]);
                                decodeState.Byte = true;
                                decodeState.state = null;
                            } else {
                                // A high surrogate followed by a non-low char is malformed over
                                // just that one char.
                                decodeState.state = CoderResult.malformedForLength(1);
                                codePoint = -1;
                            }
                        } else if (Character.isLowSurrogate(ch)) {
                            decodeState.state = CoderResult.malformedForLength(1);
                            codePoint = -1;
                        } else {
                            decodeState.Byte = false;
                            decodeState.state = null;
                            codePoint = ch;
                        }
                        DecodeState current = this.fallback;
                        // A negative code point means the stored state is the answer, either
                        // UNDERFLOW or malformed of length 1.
                        if (codePoint < 0) {
                            result = (CoderResult) current.state;
                        } else {
                            result = CoderResult.unmappableForLength(!current.Byte ? 1 : 2);
                        }
                    } else {
                        result = CoderResult.unmappableForLength(1);
                    }
                    // inPos and outPos still point at the failing char here, so that char is not
                    // consumed.
                    ImageCrypto.updateBufferPositions(result, charBuffer, inPos, byteBuffer, outPos);
                    return result;
                }
            }
            if (inPos < inLimit) {
                result = CoderResult.OVERFLOW;
            } else {
                result = CoderResult.UNDERFLOW;
            }
            ImageCrypto.updateBufferPositions(result, charBuffer, inPos, byteBuffer, outPos);
            return result;
        }
        // The slow path: position counts only chars actually encoded, and the finally block resets
        // the input to it, which undoes the get() of a char that failed or had no room.
        int position = charBuffer.position();
        try {
            while (charBuffer.hasRemaining()) {
                char ch = charBuffer.get();
                int mapped = lookup(ch);
                if (mapped == 65533) {
                    boolean surrogate = ch >= 55296 && ch <= 57343;
                    if (surrogate) {
                        DecodeState decodeState = this.fallback;
                        if (decodeState == null) {
                            decodeState = new DecodeState((byte) 1);
                            this.fallback = decodeState;
                        }
                        // decodeSurrogate is given the buffer so it can look at the following
                        // char; the finally block still rewinds to the failing char.
                        int codePoint = decodeState.decodeSurrogate(ch, charBuffer);
                        DecodeState current = this.fallback;
                        if (codePoint < 0) {
                            result = (CoderResult) current.state;
                        } else {
                            result = CoderResult.unmappableForLength(!current.Byte ? 1 : 2);
                        }
                        return result;
                    }
                    return CoderResult.unmappableForLength(1);
                } else if (byteBuffer.hasRemaining()) {
                    byteBuffer.put((byte) mapped);
                    position++;
                } else {
                    // The char was read but not written; the rewind in finally lets it be retried
                    // once the caller drains the output.
                    return CoderResult.OVERFLOW;
                }
            }
            return CoderResult.UNDERFLOW;
        } finally {
            ((Buffer) charBuffer).position(position);
        }
    }

    @Override // java.nio.charset.CharsetEncoder
    public final void implReplaceWith(byte[] replacement) {
        byte b = replacement[0];
    }

    @Override // java.nio.charset.CharsetEncoder
    public final boolean isLegalReplacement(byte[] replacement) {
        // A single byte 63 ('?') is accepted directly; any other replacement is left to the base
        // class check.
        return (replacement.length == 1 && replacement[0] == 63) || super.isLegalReplacement(replacement);
    }
}

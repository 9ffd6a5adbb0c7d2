/*
 * Decodes bytes one for one into chars. When both buffers are backed by arrays, it loops over the
 * arrays directly and passes the indices it reached to ImageCrypto.updateBufferPositions.
 * Otherwise it falls back to get and put on the buffers and restores the input position in a
 * finally block.
 */
package libs;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

// Single-byte decoder: each byte indexes a 256-entry table, U+FFFD marks an unmappable byte.
public final class TableCharsetDecoder extends CharsetDecoder {

    /**
     * Indexed by the signed byte value plus 128, so byte -128 is entry 0 and byte 0 is entry 128;
     * the table must hold 256 entries.
     */
    public final char table[];

    public TableCharsetDecoder(final Charset charset, final char table[]) {
        // Average and maximum are both 1.0 because each byte yields exactly one char.
        super(charset, 1.0F, 1.0F);
        this.table = table;
    }

    @Override
    public final CoderResult decodeLoop(final ByteBuffer in, final CharBuffer out) {
        final char table[] = this.table;
        CoderResult coderresult;
        if (in.hasArray() && out.hasArray()) {
            final byte array[] = in.array();
            int i = in.arrayOffset() + in.position();
            final int l = in.arrayOffset() + in.limit();
            final char array1[] = out.array();
            int i1 = out.arrayOffset() + out.position();
            int j1 = out.arrayOffset() + out.limit();
            coderresult = CoderResult.UNDERFLOW;
            // When the output has less room than the input has bytes, the input stop index is
            // reduced and OVERFLOW is reported: 10 bytes with room for 4 chars decodes 4 bytes and
            // then overflows.
            int k1 = j1 - i1;
            if (k1 < l - i) {
                j1 = k1 + i;
                coderresult = CoderResult.OVERFLOW;
            } else {
                j1 = l;
            }
            byte byte0;
            char c;
            for (; i < j1; i1++) {
                byte0 = array[i];
                c = table[byte0 + 128];
                if (c == '\uFFFD') {
                    // An unmappable byte stops decoding before it is used, so i and i1 still point
                    // at that byte when the indices are passed on.
                    coderresult = CoderResult.unmappableForLength(1);
                    ImageCrypto.updateBufferPositions(coderresult, in, i, out, i1);
                    return coderresult;
                }
                array1[i1] = c;
                i++;
            }
            ImageCrypto.updateBufferPositions(coderresult, in, i, out, i1);
        } else {
            // j counts the bytes actually decoded; the finally block resets the input position to
            // j, so a byte rejected as unmappable or because of overflow is not consumed, even
            // though get already advanced past it.
            int j = in.position();
            try {
                while(in.hasRemaining()) {
                    char c2 = table[in.get() + 128];
                    if(c2 == '\uFFFD') {
                        return CoderResult.unmappableForLength(1);
                    } else if(!out.hasRemaining()) {
                        return CoderResult.OVERFLOW;
                    } else {
                        out.put(c2);
                        j++;
                    }
                }
                return CoderResult.UNDERFLOW;
            } finally {
                ((Buffer) in).position(j);
            }
        }

        return coderresult;
    }

    // Rejects an empty replacement.
    @Override
    public final void implReplaceWith(java.lang.String newReplacement) {
        newReplacement.charAt(0);
    }
}

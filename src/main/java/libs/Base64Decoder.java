package libs;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Standard Base64 (RFC 4648, "+/" and "=" padding) between byte arrays and an output stream.
 * Decoding skips whitespace and stops at the first padding character.
 */
public final class Base64Decoder {
    public static final byte[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
    public static final int[] VALUES = new int[128];

    static {
        java.util.Arrays.fill(VALUES, -1);
        for (int i = 0; i < ALPHABET.length; i++) {
            VALUES[ALPHABET[i]] = i;
        }
    }

    /** Writes the Base64 text of data[offset, offset + length); returns the characters written. */
    public int encode(int offset, int length, OutputStream out, byte[] data) throws IOException {
        int written = 0;
        for (int i = offset; i < offset + length; i += 3) {
            int left = offset + length - i;
            int block = (data[i] & 0xff) << 16 | (left > 1 ? (data[i + 1] & 0xff) << 8 : 0) | (left > 2 ? data[i + 2] & 0xff : 0);
            out.write(ALPHABET[block >>> 18 & 63]);
            out.write(ALPHABET[block >>> 12 & 63]);
            out.write(left > 1 ? ALPHABET[block >>> 6 & 63] : '=');
            out.write(left > 2 ? ALPHABET[block & 63] : '=');
            written += 4;
        }
        return written;
    }

    /** Writes the bytes coded by the first length characters of text; returns the bytes written. */
    public int decode(OutputStream out, byte[] text, int length) throws IOException {
        int block = 0;
        int bits = 0;
        int written = 0;
        for (int i = 0; i < length; i++) {
            int c = text[i] & 0xff;
            if (c == '=') {
                break;
            }
            if (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
                continue;
            }
            int value = c < 128 ? VALUES[c] : -1;
            if (value < 0) {
                throw new IOException("invalid characters encountered in base64 data");
            }
            block = block << 6 | value;
            bits += 6;
            if (bits >= 8) {
                bits -= 8;
                out.write(block >>> bits & 0xff);
                written++;
            }
        }
        return written;
    }
}

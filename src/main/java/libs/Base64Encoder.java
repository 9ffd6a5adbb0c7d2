package libs;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Kind 0 (the no-argument form): standard Base64 with '=' padding. Kind 1: lower-case hex, two
 * table characters a byte, high nibble first.
 */
public final class Base64Encoder extends ByteEncoder {
    public final byte kind;
    public final byte[] encodingTable;

    public Base64Encoder() {
        this((byte) 0);
    }

    public Base64Encoder(byte kind) {
        this.kind = kind;
        String table = kind == 1 ? "0123456789abcdef"
                : "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        this.encodingTable = table.getBytes(StandardCharsets.US_ASCII);
    }

    @Override
    public String encode(byte[] bytes) {
        if (kind == 1) {
            return new String(HexCodec.encode(0, bytes.length, bytes), StandardCharsets.US_ASCII);
        }
        StringBuilder sb = new StringBuilder((bytes.length + 2) / 3 * 4);
        for (int i = 0; i < bytes.length; i += 3) {
            int n = (bytes[i] & 0xff) << 16;
            if (i + 1 < bytes.length) n |= (bytes[i + 1] & 0xff) << 8;
            if (i + 2 < bytes.length) n |= bytes[i + 2] & 0xff;
            sb.append((char) encodingTable[n >>> 18]).append((char) encodingTable[(n >>> 12) & 63]);
            sb.append(i + 1 < bytes.length ? (char) encodingTable[(n >>> 6) & 63] : '=');
            sb.append(i + 2 < bytes.length ? (char) encodingTable[n & 63] : '=');
        }
        return sb.toString();
    }

    /**
     * Hex (kind 1) only: writes the bytes of str to out. Whitespace between digits is skipped; an
     * odd count of digits or any other character is an IOException.
     */
    public void decode(String str, OutputStream out) throws IOException {
        int high = -1;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isWhitespace(c)) {
                continue;
            }
            int digit = Character.digit(c, 16);
            if (digit < 0) {
                throw new IOException("invalid characters encountered in Hex string");
            }
            if (high < 0) {
                high = digit;
            } else {
                out.write((high << 4) | digit);
                high = -1;
            }
        }
        if (high >= 0) {
            throw new IOException("odd number of characters in Hex string");
        }
    }
}

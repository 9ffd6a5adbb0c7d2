package libs;

/**
 * Hex dump of a byte array for certificate and signer descriptions: lines of 16 bytes, each an
 * offset, the bytes in hex (an extra space after the eighth) and their printable ASCII, '.' for
 * the rest.
 */
public final class HexEncoder {

    public String encodeBuffer(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int offset = 0; offset < bytes.length; offset += 16) {
            sb.append(String.format("%04X: ", offset));
            int end = Math.min(offset + 16, bytes.length);
            for (int i = offset; i < offset + 16; i++) {
                sb.append(i < end ? String.format("%02X ", bytes[i] & 0xFF) : "   ");
                if (i - offset == 7) {
                    sb.append(' ');
                }
            }
            sb.append(' ');
            for (int i = offset; i < end; i++) {
                int c = bytes[i] & 0xFF;
                sb.append(c >= 0x20 && c < 0x7F ? (char) c : '.');
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    public String encode(byte[] bytes) {
        return encodeBuffer(bytes);
    }
}

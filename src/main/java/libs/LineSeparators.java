package libs;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The line separator and the string conversions of the ASN.1 code: bytes taken one to one as
 * chars, and UTF-8 in both directions.
 */
public final class LineSeparators {

    public static final String lineSeparator = System.lineSeparator();
    public static final String NEWLINE = lineSeparator;
    public static final String NEW_LINE = lineSeparator;
    public static final String SYSTEM = lineSeparator;

    private LineSeparators() {
    }

    /** Each byte becomes the char of the same value (0..255). */
    public static String fromBytes(byte[] bytes) {
        char[] chars = new char[bytes.length];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (bytes[i] & 0xFF);
        }
        return new String(chars);
    }

    public static String toText(byte[] bytes) {
        return fromBytes(bytes);
    }

    /** Decodes UTF-8. */
    public static String encode(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** Writes the chars as UTF-8. */
    public static void encode(char[] chars, OutputStream out) throws IOException {
        out.write(new String(chars).getBytes(StandardCharsets.UTF_8));
    }

    /** ASCII upper case, independent of the locale. */
    public static String normalize(String str) {
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            sb.append(c >= 'a' && c <= 'z' ? (char) (c - 32) : c);
        }
        return sb.toString();
    }
}

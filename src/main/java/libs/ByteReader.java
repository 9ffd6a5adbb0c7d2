package libs;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reads the big-endian numbers, byte ranges and strings of Palm database (PDB) and MOBI headers
 * out of byte arrays.
 */
public final class ByteReader {

    private ByteReader() {
    }

    /** The unsigned big-endian number in length bytes at offset, as an int. */
    public static int readInt(int offset, int length, byte[] data) {
        return (int) readNumber(offset, length, data);
    }

    /** The whole array as one unsigned big-endian number. */
    public static int readInt(byte[] data) {
        return (int) readNumber(0, data.length, data);
    }

    public static int toInt(byte[] data) {
        return readInt(data);
    }

    public static long toLong(byte[] data) {
        return readNumber(0, data.length, data);
    }

    public static long readUInt32(int offset, byte[] data) {
        return readNumber(offset, 4, data);
    }

    private static long readNumber(int offset, int length, byte[] data) {
        long value = 0;
        for (int i = 0; i < length; i++) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }

    public static byte[] slice(int offset, int length, byte[] data) {
        byte[] out = new byte[length];
        System.arraycopy(data, offset, out, 0, length);
        return out;
    }

    public static byte[] readBytes(int offset, int length, byte[] data) {
        return slice(offset, length, data);
    }

    /** The bytes from offset to the end. */
    public static byte[] sliceFrom(int offset, byte[] data) {
        return slice(offset, data.length - offset, data);
    }

    public static boolean startsWith(byte[] data, byte[] prefix) {
        if (data.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (data[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    /** A NUL-terminated string; a null charset reads Latin-1. */
    public static String decodeString(byte[] data, Charset charset) {
        int end = 0;
        while (end < data.length && data[end] != 0) {
            end++;
        }
        return new String(data, 0, end, charset != null ? charset : StandardCharsets.ISO_8859_1);
    }

    public static String readString(int offset, int length, byte[] data) {
        return decodeString(slice(offset, length, data), null);
    }

    /** A header's magic (such as "MOBI" or "EXTH") as text. */
    public static String verifyMagic(byte[] magic, Charset charset) {
        return verify(decodeString(magic, charset), null);
    }

    /** Fails when a value that must be read is missing. */
    public static String verify(String value, String name) {
        if (value == null) {
            throw new NullPointerException(name != null ? name : "value");
        }
        return value;
    }

    /** The number in the bytes, as text. */
    public static String format(byte[] data) {
        return Long.toString(toLong(data));
    }

    /** The bytes as hex, for a record's unique id. */
    public static String formatId(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}

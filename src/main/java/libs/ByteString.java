package libs;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * An immutable run of bytes, used for header names and values and other binary keys. Its hash is
 * computed once and kept.
 */
public class ByteString {
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public final byte[] data;
    public transient int hash;
    public transient String utf8;

    public ByteString(byte[] data) {
        this.data = data;
    }

    /** A copy of data. */
    public static ByteString of(byte[] data) {
        return new ByteString(data.clone());
    }

    public String utf8() {
        String result = this.utf8;
        if (result == null) {
            result = new String(data, StandardCharsets.UTF_8);
            this.utf8 = result;
        }
        return result;
    }

    public String base64() {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public String hex() {
        char[] result = new char[data.length * 2];
        int c = 0;
        for (byte b : data) {
            result[c++] = HEX_DIGITS[(b >> 4) & 0xf];
            result[c++] = HEX_DIGITS[b & 0xf];
        }
        return new String(result);
    }

    /** This string with A-Z turned to a-z; this same object when there is none. */
    public ByteString toAsciiLowercase() {
        return mapCase('A', 'Z', 'a' - 'A');
    }

    /** This string with a-z turned to A-Z; this same object when there is none. */
    public ByteString toAsciiUppercase() {
        return mapCase('a', 'z', 'A' - 'a');
    }

    private ByteString mapCase(char from, char to, int shift) {
        for (int i = 0; i < data.length; i++) {
            byte c = data[i];
            if (c < from || c > to) {
                continue;
            }
            byte[] mapped = data.clone();
            mapped[i++] = (byte) (c + shift);
            for (; i < mapped.length; i++) {
                c = mapped[i];
                if (c >= from && c <= to) {
                    mapped[i] = (byte) (c + shift);
                }
            }
            return new ByteString(mapped);
        }
        return this;
    }

    public byte getByte(int pos) {
        return data[pos];
    }

    public int size() {
        return data.length;
    }

    public byte[] toByteArray() {
        return data.clone();
    }

    /** Whether byteCount bytes of this from offset equal those of other from otherOffset. */
    public boolean rangeEquals(int offset, int otherOffset, int byteCount, byte[] other) {
        if (offset < 0 || offset > data.length - byteCount || otherOffset < 0 || otherOffset > other.length - byteCount) {
            return false;
        }
        for (int i = 0; i < byteCount; i++) {
            if (data[offset + i] != other[otherOffset + i]) {
                return false;
            }
        }
        return true;
    }

    /** Whether this starts with the first prefixSize bytes of prefix. */
    public boolean startsWith(ByteString prefix, int prefixSize) {
        return prefix.rangeEquals(0, 0, prefixSize, data);
    }

    public void writeTo(Buffer2 buffer) {
        buffer.write(data, 0, data.length);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ByteString)) {
            return false;
        }
        ByteString other = (ByteString) o;
        return other.size() == data.length && other.rangeEquals(0, 0, data.length, data);
    }

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            result = Arrays.hashCode(data);
            hash = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "[size=" + size() + " hex=" + hex() + "]";
    }
}

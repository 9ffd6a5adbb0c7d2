package libs;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * Hex and hash helpers: the spaced hex dump of a big integer that certificate texts show, the
 * 37-based hash combination of a value's fields, and the lookup of a resource reference in a
 * compiled (binary) AndroidManifest.xml.
 */
public class HexFormat {

    /** seed * 37 plus the value's hash (0 for null); chained calls hash several fields. */
    public static int hash(int seed, java.lang.Object value) {
        return seed * 37 + (value != null ? value.hashCode() : 0);
    }

    /**
     * The value's hex digits in pairs, four spaces in front ("   -" for a negative value), a space
     * after every 8 digits and a new indented line after every 64. Example: 0x1234567890 gives
     * "    12345678 90".
     */
    public static java.lang.String toHexString(BigInteger value) {
        java.lang.String hex = value.toString(16);
        StringBuilder out = new StringBuilder(hex.length() * 2);
        if (hex.startsWith("-")) {
            out.append("   -");
            hex = hex.substring(1);
        } else {
            out.append("    ");
        }
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        int i = 0;
        while (i < hex.length()) {
            out.append(hex, i, i + 2);
            i += 2;
            if (i != hex.length()) {
                if (i % 64 == 0) {
                    out.append("\n    ");
                } else if (i % 8 == 0) {
                    out.append(' ');
                }
            }
        }
        return out.toString();
    }

    public static java.lang.String toHex(BigInteger value) {
        return toHexString(value);
    }

    /**
     * The resource id that attribute attrId of the first element named element points to, in
     * compiled XML; -1 when the element or the attribute is missing or the value is no reference.
     */
    public static int findResourceRef(java.lang.String element, byte[] xml, int attrId) {
        java.lang.String[] strings = new java.lang.String[0];
        int[] resourceIds = new int[0];
        // The file chunk's header is 8 bytes; the chunks inside follow one after the other.
        int at = u16(xml, 2);
        while (at + 8 <= xml.length) {
            int type = u16(xml, at);
            int headerSize = u16(xml, at + 2);
            int size = u32(xml, at + 4);
            if (size < 8 || at + size > xml.length) {
                break;
            }
            if (type == 0x0001) {
                strings = readStringPool(xml, at, headerSize);
            } else if (type == 0x0180) {
                resourceIds = new int[(size - headerSize) / 4];
                for (int i = 0; i < resourceIds.length; i++) {
                    resourceIds[i] = u32(xml, at + headerSize + i * 4);
                }
            } else if (type == 0x0102) {
                int name = u32(xml, at + 20);
                if (name >= 0 && name < strings.length && element.equals(strings[name])) {
                    int attributeStart = u16(xml, at + 24);
                    int attributeSize = u16(xml, at + 26);
                    int attributeCount = u16(xml, at + 28);
                    int first = at + 16 + attributeStart;
                    for (int i = 0; i < attributeCount; i++) {
                        int attribute = first + i * attributeSize;
                        int attrName = u32(xml, attribute + 4);
                        if (attrName >= 0 && attrName < resourceIds.length && resourceIds[attrName] == attrId) {
                            // The typed value: size (2), reserved (1), data type (1), data (4);
                            // type 1 is a reference.
                            return (xml[attribute + 15] & 0xFF) == 1 ? u32(xml, attribute + 16) : -1;
                        }
                    }
                    return -1;
                }
            }
            at += size;
        }
        return -1;
    }

    private static java.lang.String[] readStringPool(byte[] xml, int at, int headerSize) {
        int count = u32(xml, at + 8);
        boolean utf8 = (u32(xml, at + 16) & 0x100) != 0;
        int stringsStart = at + u32(xml, at + 20);
        java.lang.String[] strings = new java.lang.String[count];
        for (int i = 0; i < count; i++) {
            int p = stringsStart + u32(xml, at + headerSize + i * 4);
            if (utf8) {
                // Character count, then byte count, each one or two bytes long.
                p += (xml[p] & 0x80) != 0 ? 2 : 1;
                int length = xml[p] & 0x7F;
                if ((xml[p] & 0x80) != 0) {
                    length = length << 8 | (xml[p + 1] & 0xFF);
                    p++;
                }
                strings[i] = new java.lang.String(xml, p + 1, length, StandardCharsets.UTF_8);
            } else {
                int length = u16(xml, p);
                if ((length & 0x8000) != 0) {
                    length = (length & 0x7FFF) << 16 | u16(xml, p + 2);
                    p += 2;
                }
                strings[i] = new java.lang.String(xml, p + 2, length * 2, StandardCharsets.UTF_16LE);
            }
        }
        return strings;
    }

    private static int u16(byte[] data, int at) {
        return (data[at] & 0xFF) | (data[at + 1] & 0xFF) << 8;
    }

    private static int u32(byte[] data, int at) {
        return u16(data, at) | u16(data, at + 2) << 16;
    }
}

package libs;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Reads a compiled resource table (resources.arsc) into a ResourceTable: for each package, each
 * type chunk's simple entries with the locale of its configuration. Complex (bag) entries such as
 * styles and plurals are left out. readStringPool also serves the binary XML parser.
 */
public final class ResourceTableParser {
    public static final int RES_STRING_POOL_TYPE = 0x0001;
    public static final int RES_TABLE_TYPE = 0x0002;
    public static final int RES_TABLE_PACKAGE_TYPE = 0x0200;
    public static final int RES_TABLE_TYPE_TYPE = 0x0201;

    public final ByteBuffer buffer;
    public ResourceTable table;
    private String[] globalStrings = new String[0];

    public ResourceTableParser(byte[] data) {
        buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }

    public void parse() {
        table = new ResourceTable(false);
        int start = buffer.position();
        int type = BufferUtils.readUShort(buffer);
        int headerSize = BufferUtils.readUShort(buffer);
        if (type != RES_TABLE_TYPE) {
            throw new ParserException("Not a resource table: chunk type " + type);
        }
        long size = BufferUtils.readUInt(buffer);
        int end = (int) Math.min(buffer.limit(), start + size);
        int chunk = start + headerSize;
        while (chunk + 8 <= end) {
            BufferUtils.seek(buffer, chunk);
            int chunkType = BufferUtils.readUShort(buffer);
            BufferUtils.readUShort(buffer);
            long chunkSize = BufferUtils.readUInt(buffer);
            if (chunkSize < 8) {
                throw new ParserException("Bad chunk size " + chunkSize);
            }
            if (chunkType == RES_STRING_POOL_TYPE) {
                globalStrings = readStringPool(buffer, chunk);
            } else if (chunkType == RES_TABLE_PACKAGE_TYPE) {
                readPackage(chunk, (int) chunkSize);
            }
            chunk += (int) chunkSize;
        }
    }

    private void readPackage(int start, int size) {
        BufferUtils.seek(buffer, start + 2);
        int headerSize = BufferUtils.readUShort(buffer);
        BufferUtils.seek(buffer, start + 8);
        int packageId = buffer.getInt();
        int chunk = start + headerSize;
        int end = Math.min(buffer.limit(), start + size);
        while (chunk + 8 <= end) {
            BufferUtils.seek(buffer, chunk);
            int chunkType = BufferUtils.readUShort(buffer);
            BufferUtils.readUShort(buffer);
            long chunkSize = BufferUtils.readUInt(buffer);
            if (chunkSize < 8) {
                throw new ParserException("Bad chunk size " + chunkSize);
            }
            if (chunkType == RES_TABLE_TYPE_TYPE) {
                readType(packageId, chunk);
            }
            chunk += (int) chunkSize;
        }
    }

    private void readType(int packageId, int start) {
        BufferUtils.seek(buffer, start + 2);
        int headerSize = BufferUtils.readUShort(buffer);
        BufferUtils.seek(buffer, start + 8);
        int typeId = buffer.get() & 0xff;
        int flags = buffer.get() & 0xff;
        BufferUtils.readUShort(buffer);
        int entryCount = buffer.getInt();
        int entriesStart = buffer.getInt();
        // ResTable_config: size, mcc, mnc, then language and country as two bytes each.
        buffer.getInt();
        buffer.getInt();
        String language = code(buffer.get(), buffer.get());
        String country = code(buffer.get(), buffer.get());
        BufferUtils.seek(buffer, start + headerSize);
        boolean sparse = (flags & 0x01) != 0;
        for (int i = 0; i < entryCount; i++) {
            BufferUtils.seek(buffer, start + headerSize + i * 4);
            int index;
            int offset;
            if (sparse) {
                index = BufferUtils.readUShort(buffer);
                offset = BufferUtils.readUShort(buffer) * 4;
            } else {
                index = i;
                offset = buffer.getInt();
                if (offset == -1) {
                    continue;
                }
            }
            BufferUtils.seek(buffer, start + entriesStart + offset);
            BufferUtils.readUShort(buffer);
            int entryFlags = BufferUtils.readUShort(buffer);
            buffer.getInt();
            if ((entryFlags & 0x0001) != 0) {
                continue;
            }
            BufferUtils.readUShort(buffer);
            buffer.get();
            int dataType = buffer.get() & 0xff;
            int data = buffer.getInt();
            int id = (packageId << 24) | (typeId << 16) | index;
            table.put(id, new ResourceTable.Entry(language, country, formatValue(dataType, data, globalStrings)));
        }
    }

    private static String code(byte first, byte second) {
        if (first == 0) {
            return "";
        }
        if ((first & 0x80) != 0) {
            // packed three-letter code
            char a = (char) ('a' + (second & 0x1f));
            char b = (char) ('a' + (((second & 0xe0) >> 5) | ((first & 0x03) << 3)));
            char c = (char) ('a' + ((first & 0x7c) >> 2));
            return "" + a + b + c;
        }
        return new String(new char[] {(char) first, (char) second});
    }

    /** A typed resource value as text: strings from the pool, references as "@0x7f010001". */
    public static String formatValue(int dataType, int data, String[] strings) {
        switch (dataType) {
            case 0x03:
                return data >= 0 && data < strings.length ? strings[data] : "";
            case 0x01:
                return String.format(Locale.ROOT, "@0x%08x", data);
            case 0x02:
                return String.format(Locale.ROOT, "?0x%08x", data);
            case 0x04:
                return Float.toString(Float.intBitsToFloat(data));
            case 0x11:
                return String.format(Locale.ROOT, "0x%08x", data);
            case 0x12:
                return data != 0 ? "true" : "false";
            case 0x05:
            case 0x06: {
                float value = (data & 0xffffff00) * (new float[] {1f / (1 << 8), 1f / (1 << 15), 1f / (1 << 23), 1f / (1L << 31)})[(data >> 4) & 3];
                String[] units = dataType == 0x05 ? new String[] {"px", "dp", "sp", "pt", "in", "mm", "", ""}
                        : new String[] {"%", "%p", "", "", "", "", "", ""};
                float shown = dataType == 0x06 ? value * 100 : value;
                return trim(shown) + units[data & 0xf];
            }
            default:
                if (dataType >= 0x1c && dataType <= 0x1f) {
                    return String.format(Locale.ROOT, "#%08x", data);
                }
                return Integer.toString(data);
        }
    }

    private static String trim(float value) {
        return value == (long) value ? Long.toString((long) value) : Float.toString(value);
    }

    /** The strings of the string pool chunk that starts at start, UTF-8 or UTF-16. */
    public static String[] readStringPool(ByteBuffer buffer, int start) {
        BufferUtils.seek(buffer, start + 2);
        int headerSize = BufferUtils.readUShort(buffer);
        BufferUtils.seek(buffer, start + 8);
        int count = buffer.getInt();
        buffer.getInt();
        int flags = buffer.getInt();
        int stringsStart = buffer.getInt();
        boolean utf8 = (flags & 0x100) != 0;
        if (count < 0 || (long) count * 4 > buffer.limit()) {
            throw new ParserException("Bad string count " + count);
        }
        BufferUtils.seek(buffer, start + headerSize);
        int[] offsets = new int[count];
        for (int i = 0; i < count; i++) {
            offsets[i] = buffer.getInt();
        }
        String[] strings = new String[count];
        for (int i = 0; i < count; i++) {
            BufferUtils.seek(buffer, start + stringsStart + offsets[i]);
            if (utf8) {
                readLength8(buffer);
                int byteCount = readLength8(buffer);
                byte[] bytes = new byte[byteCount];
                buffer.get(bytes);
                strings[i] = new String(bytes, StandardCharsets.UTF_8);
            } else {
                int length = BufferUtils.readUShort(buffer);
                if ((length & 0x8000) != 0) {
                    length = ((length & 0x7fff) << 16) | BufferUtils.readUShort(buffer);
                }
                char[] chars = new char[length];
                for (int k = 0; k < length; k++) {
                    chars[k] = buffer.getChar();
                }
                strings[i] = new String(chars);
            }
        }
        return strings;
    }

    private static int readLength8(ByteBuffer buffer) {
        int length = buffer.get() & 0xff;
        if ((length & 0x80) != 0) {
            length = ((length & 0x7f) << 8) | (buffer.get() & 0xff);
        }
        return length;
    }
}

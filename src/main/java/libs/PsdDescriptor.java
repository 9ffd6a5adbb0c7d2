package libs;

import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * Kind 0 ("Objc") is a Photoshop descriptor: its Unicode class name, its class ID, then a 32-bit
 * count of items, each a key and a typed value. Kind 1 ("TEXT") is a Unicode string alone, kept
 * in name. Unicode strings are a 32-bit count of UTF-16 units; an ID of stored length 0 is four
 * characters long.
 */
public final class PsdDescriptor extends ObjectLogger {
    public final byte kind;
    public final String name;
    public String classId;
    public final LinkedHashMap items = new LinkedHashMap();

    public PsdDescriptor(CountingInputStream4 reader, byte kind) throws IOException {
        this.kind = kind;
        this.name = readUnicode(reader);
        ObjectLogger.logger.finest("PsdDescriptor.name: " + this.name);
        if (kind == 0) {
            this.classId = readId(reader);
            int count = reader.readInt();
            for (int i = 0; i < count; i++) {
                String key = readId(reader);
                this.items.put(key, BinaryMath.readPsdObject(reader));
            }
        }
    }

    public static String readUnicode(CountingInputStream4 reader) throws IOException {
        byte[] chars = new byte[reader.readInt() * 2];
        reader.readFully(chars);
        String text = new String(chars, "UTF-16BE");
        // The count includes a closing NUL when the writer added one.
        return text.endsWith("\u0000") ? text.substring(0, text.length() - 1) : text;
    }

    public static String readId(CountingInputStream4 reader) throws IOException {
        int length = reader.readInt();
        return reader.readString(length == 0 ? 4 : length);
    }

    @Override
    public final String toString() {
        return this.kind == 0 ? "Objc:" + this.classId + this.items : "TEXT:" + this.name;
    }
}

package libs;

import java.nio.charset.StandardCharsets;

/**
 * One header field of an HPACK table: name and value bytes, and the size the table counts for it
 * (32 bytes of overhead plus both lengths, per RFC 7541 4.1).
 */
public final class HeaderEntry {
    public static final ByteString PSEUDO_PREFIX = utf8(":");
    public static final ByteString AUTHORITY = utf8(":authority");

    public final ByteString name;
    public final ByteString value;
    public final int size;

    public HeaderEntry(ByteString name, ByteString value) {
        this.name = name;
        this.value = value;
        this.size = 32 + name.size() + value.size();
    }

    public HeaderEntry(String name, String value) {
        this(utf8(name), utf8(value));
    }

    static ByteString utf8(String text) {
        return new ByteString(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String toString() {
        return name.utf8() + ": " + value.utf8();
    }
}

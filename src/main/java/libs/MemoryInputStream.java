package libs;

import java.io.ByteArrayInputStream;

/**
 * The contents of a definite-length ASN.1 value, held in memory and read as a stream.
 */
public final class MemoryInputStream extends ByteArrayInputStream {
    public MemoryInputStream(byte[] contents) {
        super(contents);
    }

    /** The bytes not read yet; they count as read afterwards. */
    public byte[] toByteArray() {
        byte[] rest = new byte[available()];
        read(rest, 0, rest.length);
        return rest;
    }
}

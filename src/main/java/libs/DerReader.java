package libs;

import java.io.IOException;

/**
 * One DER value: its tag and content bytes. stream (also named data and reader) reads the content.
 */
public final class DerReader {
    public final byte tag;
    public final byte[] value;
    public final DerInputStream stream;
    public final DerInputStream data;
    public final DerInputStream reader;

    /** Parses the whole encoding (tag, length, content). */
    public DerReader(byte[] encoded) throws IOException {
        this(new DerInputStream(encoded).readTlv());
    }

    /** A value of the given tag whose content is value. */
    public DerReader(int tag, byte[] value) {
        this.tag = (byte) tag;
        this.value = value.clone();
        this.stream = new DerInputStream(this.value);
        this.data = stream;
        this.reader = stream;
    }

    private DerReader(Object[] tlv) {
        this(((Integer) tlv[0]).intValue(), (byte[]) tlv[1]);
    }

    /** The full encoding: tag, length and content. */
    public byte[] getValueBytes() {
        DerEncoder out = new DerEncoder();
        encode(out);
        return out.toByteArray();
    }

    public void encode(DerEncoder out) {
        out.writeValue(tag, value);
    }
}

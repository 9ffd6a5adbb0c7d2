package libs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;

/**
 * Reads DER values one after another from a byte array.
 */
public final class DerInputStream {
    public final ByteArrayInputStream in;

    public DerInputStream(byte[] data) {
        this.in = new ByteArrayInputStream(data);
    }

    /** The tag last read by a caller that reads the tag byte itself. */
    public byte tag;

    /** The next value's tag (Integer) and content (byte[]). */
    Object[] readTlv() throws IOException {
        int tag = in.read();
        if (tag < 0) {
            throw new IOException("DER value truncated");
        }
        return new Object[] {Integer.valueOf(tag), readContent()};
    }

    /** A length and the content bytes that it counts. */
    private byte[] readContent() throws IOException {
        int length = in.read();
        if (length < 0) {
            throw new IOException("DER value truncated");
        }
        if (length > 0x80) {
            int count = length & 0x7f;
            if (count > 4) {
                throw new IOException("DER length too big");
            }
            length = 0;
            for (int i = 0; i < count; i++) {
                int b = in.read();
                if (b < 0) {
                    throw new IOException("DER length truncated");
                }
                length = (length << 8) | b;
            }
        } else if (length == 0x80) {
            throw new IOException("Indefinite length in DER");
        }
        if (length < 0 || length > in.available()) {
            throw new IOException("DER content truncated");
        }
        byte[] content = new byte[length];
        in.read(content, 0, length);
        return content;
    }

    public DerReader readValue() throws IOException {
        Object[] tlv = readTlv();
        return new DerReader(((Integer) tlv[0]).intValue(), (byte[]) tlv[1]);
    }

    /** The whole encoding of the next value. */
    public byte[] readBytes() {
        try {
            DerEncoder out = new DerEncoder();
            readValue().encode(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * The values of a SET OF or SEQUENCE OF whose tag the caller has read already: reads the length
     * and splits the content into values. startLength is the caller's guess of the count.
     */
    public DerReader[] readValues(int startLength) {
        try {
            DerInputStream content = new DerInputStream(readContent());
            ArrayList<DerReader> values = new ArrayList<>(startLength);
            while (content.in.available() > 0) {
                values.add(content.readValue());
            }
            return values.toArray(new DerReader[0]);
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /** An AlgorithmIdentifier: the next value, which must be a SEQUENCE. */
    public DerReader readAlgorithm() throws IOException {
        DerReader value = readValue();
        if (value.tag != 0x30) {
            throw new IOException("AlgorithmID not a sequence");
        }
        return value;
    }

    /** The next BIT STRING (tag 3): its first content byte counts the unused bits. */
    public Validity readBitString() throws IOException {
        DerReader value = readValue();
        if (value.tag != 3 || value.value.length == 0) {
            throw new IOException("DER input not a bit string");
        }
        byte[] bits = new byte[value.value.length - 1];
        System.arraycopy(value.value, 1, bits, 0, bits.length);
        return new Validity(bits, value.value[0]);
    }

    /** The next length bytes as a two's-complement integer; a short read is an IOException. */
    public BigInteger readBigInteger(int length) {
        if (length <= 0 || length > in.available()) {
            ErrorThrower.throwIoMessage("short read of integer");
        }
        byte[] bytes = new byte[length];
        in.read(bytes, 0, length);
        return new BigInteger(bytes);
    }
}

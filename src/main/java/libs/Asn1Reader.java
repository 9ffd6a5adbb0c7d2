package libs;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads BER/DER encoded ASN.1 values from a stream, one readObject call a value; null at the end
 * of the stream. A length that runs past the limit (by default what the stream can still give,
 * when it tells) is an error.
 */
public class Asn1Reader extends FilterInputStream {
    private final int limit;

    /** limit: the most bytes one value may take; null finds it from the stream. */
    public Asn1Reader(InputStream in, Integer limit) {
        super(in);
        this.limit = limit != null ? limit : findLimit(in);
    }

    private static int findLimit(InputStream in) {
        if (in instanceof Asn1Reader) {
            return ((Asn1Reader) in).limit;
        }
        if (in instanceof ByteArrayInputStream) {
            return ((ByteArrayInputStream) in).available();
        }
        return Integer.MAX_VALUE;
    }

    /** Decodes one value; malformed data is an IllegalArgumentException. */
    public static Theme decode(byte[] data) {
        try {
            return Theme.decode(data);
        } catch (IOException e) {
            throw new IllegalArgumentException("malformed data: " + e.getMessage(), e);
        }
    }

    /** The next value, or null at the end of the stream. */
    public Theme readObject() throws IOException {
        Object value = readElement();
        if (value == END_OF_CONTENTS) {
            throw new IOException("unexpected end-of-contents marker");
        }
        return (Theme) value;
    }

    // Stands for the end-of-contents marker (00 00) of an indefinite-length value.
    private static final Object END_OF_CONTENTS = new Object();

    private Object readElement() throws IOException {
        int tag = read();
        if (tag < 0) {
            return null;
        }
        if (tag == 0) {
            if (read() != 0) {
                throw new IOException("malformed end-of-contents marker");
            }
            return END_OF_CONTENTS;
        }
        int tagNo = readTagNumber(tag);
        boolean constructed = (tag & 0x20) != 0;
        int length = readLength();
        if (length < 0) {
            if (!constructed) {
                throw new IOException("indefinite-length primitive encoding encountered");
            }
            List<Theme> elements = new ArrayList<>();
            for (Object e = readElement(); e != END_OF_CONTENTS; e = readElement()) {
                if (e == null) {
                    throw new EOFException("EOF found before end-of-contents marker");
                }
                elements.add((Theme) e);
            }
            return buildConstructed(tag, tagNo, elements, null);
        }
        byte[] contents = readContents(length);
        if (!constructed) {
            if ((tag & 0xC0) == 0x40) {
                return new PayloadWriter(tagNo, false, contents);
            }
            if ((tag & 0x80) != 0) {
                return new HeightSpec(false, tagNo, new OctetString(contents));
            }
            return buildPrimitive(tagNo, contents);
        }
        if ((tag & 0xC0) == 0x40) {
            return new PayloadWriter(tagNo, true, contents);
        }
        Asn1Reader sub = new Asn1Reader(new ByteArrayInputStream(contents), contents.length);
        List<Theme> elements = new ArrayList<>();
        for (Theme e = sub.readObject(); e != null; e = sub.readObject()) {
            elements.add(e);
        }
        return buildConstructed(tag, tagNo, elements, contents);
    }

    private Theme buildConstructed(int tag, int tagNo, List<Theme> elements, byte[] contents) throws IOException {
        Asn1Encodable[] values = elements.toArray(new Asn1Encodable[0]);
        if ((tag & 0xC0) == 0x40) {
            throw new IOException("indefinite-length application-specific value encountered");
        }
        if ((tag & 0x80) != 0) {
            // One value inside is an explicit tag; several are an implicitly tagged sequence.
            return values.length == 1 ? new HeightSpec(true, tagNo, values[0])
                    : new HeightSpec(false, tagNo, new GroupNode(values));
        }
        switch (tagNo) {
            case 16:
                return new GroupNode(values);
            case 17:
                return new SetElement(values);
            case 4: {
                OctetString[] parts = new OctetString[values.length];
                for (int i = 0; i < values.length; i++) {
                    if (!(values[i] instanceof OctetString)) {
                        throw new IOException("unknown object encountered in constructed OCTET STRING");
                    }
                    parts[i] = (OctetString) values[i];
                }
                return new ChunkedOctetString(parts);
            }
            case 3: {
                java.io.ByteArrayOutputStream bits = new java.io.ByteArrayOutputStream();
                int padBits = 0;
                for (Asn1Encodable value : values) {
                    if (!(value instanceof Validity)) {
                        throw new IOException("unknown object encountered in constructed BIT STRING");
                    }
                    Validity part = (Validity) value;
                    bits.write(part.data, 0, part.data.length);
                    padBits = part.padBits;
                }
                return new Validity(bits.toByteArray(), padBits);
            }
            default:
                throw new IOException("unknown BER object encountered: 0x" + Integer.toHexString(tag));
        }
    }

    private static Theme buildPrimitive(int tagNo, byte[] contents) throws IOException {
        try {
            switch (tagNo) {
                case 2:
                    return new Asn1Integer(contents);
                case 3:
                    if (contents.length < 1) {
                        throw new IOException("truncated BIT STRING detected");
                    }
                    byte[] data = new byte[contents.length - 1];
                    System.arraycopy(contents, 1, data, 0, data.length);
                    return new Validity(data, contents[0]);
                case 4:
                    return new OctetString(contents);
                case 5:
                    if (contents.length != 0) {
                        throw new IOException("malformed NULL encoding encountered");
                    }
                    return EmptyTheme.INSTANCE;
                case 6:
                    return new Asn1ObjectIdentifier(decodeOid(contents));
                case 10:
                    return new Asn1Enumerated(contents);
                case 12:
                    return new Utf8Bytes(contents);
                case 19:
                    return new OctetStringValue(contents);
                case 20:
                    return new ByteArrayTheme(contents);
                case 21:
                    return new ByteArrayValue2(contents);
                case 23:
                    return new UtcTimeValue(contents);
                case 24:
                    return new FileTag(contents);
                case 28:
                    return new BitString(contents);
                default:
                    throw new IOException("unknown tag " + tagNo + " encountered");
            }
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** The dotted form of an OBJECT IDENTIFIER's content octets. */
    private static String decodeOid(byte[] contents) throws IOException {
        if (contents.length == 0 || (contents[contents.length - 1] & 0x80) != 0) {
            throw new IOException("malformed OBJECT IDENTIFIER encoding");
        }
        StringBuilder id = new StringBuilder();
        BigInteger arc = BigInteger.ZERO;
        boolean first = true;
        for (byte b : contents) {
            arc = arc.shiftLeft(7).or(BigInteger.valueOf(b & 0x7F));
            if ((b & 0x80) != 0) {
                continue;
            }
            if (first) {
                // The first subidentifier packs the first two arcs as 40 * first + second.
                int top = arc.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : arc.intValue() / 40;
                id.append(top).append('.').append(arc.subtract(BigInteger.valueOf(40L * top)));
                first = false;
            } else {
                id.append('.').append(arc);
            }
            arc = BigInteger.ZERO;
        }
        return id.toString();
    }

    private int readTagNumber(int tag) throws IOException {
        int tagNo = tag & 0x1F;
        if (tagNo != 0x1F) {
            return tagNo;
        }
        // High tag number form: base-128 digits follow, the last without the top bit.
        tagNo = 0;
        int b = read();
        if ((b & 0x7F) == 0) {
            throw new IOException("corrupted stream - invalid high tag number found");
        }
        while (b >= 0 && (b & 0x80) != 0) {
            tagNo = (tagNo | (b & 0x7F)) << 7;
            b = read();
        }
        if (b < 0) {
            throw new EOFException("EOF found inside tag value.");
        }
        return tagNo | (b & 0x7F);
    }

    /** The length octets' value; -1 for the indefinite form. */
    private int readLength() throws IOException {
        int length = read();
        if (length < 0) {
            throw new EOFException("EOF found when length expected");
        }
        if (length == 0x80) {
            return -1;
        }
        if (length > 127) {
            int size = length & 0x7F;
            if (size > 4) {
                throw new IOException("DER length more than 4 bytes: " + size);
            }
            length = 0;
            for (int i = 0; i < size; i++) {
                int next = read();
                if (next < 0) {
                    throw new EOFException("EOF found reading length");
                }
                length = (length << 8) + next;
            }
            if (length < 0) {
                throw new IOException("corrupted stream - negative length found");
            }
        }
        if (length > limit) {
            throw new IOException("corrupted stream - out of bounds length found: " + length + " >= " + limit);
        }
        return length;
    }

    private byte[] readContents(int length) throws IOException {
        byte[] contents = new byte[length];
        int done = 0;
        while (done < length) {
            int n = read(contents, done, length - done);
            if (n < 0) {
                throw new EOFException("DEF length " + length + " object truncated by " + (length - done));
            }
            done += n;
        }
        return contents;
    }
}

package libs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the contents of one ASN.1 value of a UNIVERSAL type, by kind: 0 BIT STRING (byte[]),
 * 1 BOOLEAN (Boolean), 2 ENUMERATED (Integer), 3 INTEGER (Key), 4 NULL (null), 5 OBJECT
 * IDENTIFIER (dotted String), 6 OCTET STRING (byte[]), 7 SEQUENCE and 8 SET (Attr of the values
 * read in turn, each by the reader its tag makes).
 */
public final class Google {
    public final TypedHelper decoder;
    public final byte kind;

    public Google(TypedHelper decoder, byte kind) {
        this.decoder = decoder;
        this.kind = kind;
    }

    public Object decode(Size tag, byte[] data) {
        switch (kind) {
            case 0: {
                byte[] bits = new byte[Math.max(data.length - 1, 0)];
                System.arraycopy(data, 1, bits, 0, bits.length);
                return bits;
            }
            case 1:
                return data.length > 0 && data[0] != 0;
            case 2:
                return new BigInteger(data).intValue();
            case 3:
                return new Key(new BigInteger(data), data);
            case 4:
                return null;
            case 5:
                return decodeOid(data);
            case 6:
                return data;
            default:
                return new Attr(tag, readAll(data));
        }
    }

    /** Every value in data, each read by the reader of its own tag. */
    public List readAll(byte[] data) {
        List values = new ArrayList();
        Asn1Reader in = new Asn1Reader(new ByteArrayInputStream(data), data.length);
        try {
            while (in.available() > 0) {
                Size tag = TypedHelper.readTag(in);
                byte[] contents = TypedHelper.readBytes(TypedHelper.readLength(in), in);
                values.add(((Google) tag.createReader(decoder)).decode(tag, contents));
            }
        } catch (IOException e) {
            throw new Asn1FormatException("Unable to read the ASN.1 values", e);
        }
        return values;
    }

    private static String decodeOid(byte[] data) {
        StringBuilder id = new StringBuilder();
        long arc = 0;
        boolean first = true;
        for (byte b : data) {
            arc = (arc << 7) | (b & 0x7f);
            if ((b & 0x80) == 0) {
                if (first) {
                    int top = arc < 80 ? (int) (arc / 40) : 2;
                    id.append(top).append('.').append(arc - top * 40L);
                    first = false;
                } else {
                    id.append('.').append(arc);
                }
                arc = 0;
            }
        }
        return id.toString();
    }
}

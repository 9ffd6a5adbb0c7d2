package libs;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * Writes the contents of one ASN.1 value of a UNIVERSAL type, by the kinds of Google: 0 BIT
 * STRING (byte[], no unused bits), 1 BOOLEAN, 2 ENUMERATED (Integer), 3 INTEGER (Key), 4 NULL,
 * 5 OBJECT IDENTIFIER (dotted String), 6 OCTET STRING (byte[]), 7 SEQUENCE and 8 SET (Attr whose
 * elements are values with tags, each written whole: tag, length, contents).
 */
public final class Firebase {
    public final TypedHelper encoder;
    public final byte kind;

    public Firebase(TypedHelper encoder, byte kind) {
        this.encoder = encoder;
        this.kind = kind;
    }

    public byte[] serialize(Object value) {
        switch (kind) {
            case 0: {
                byte[] bits = (byte[]) value;
                byte[] data = new byte[bits.length + 1];
                System.arraycopy(bits, 0, data, 1, bits.length);
                return data;
            }
            case 1:
                return new byte[] { (byte) (((Boolean) value) ? 0xff : 0) };
            case 2:
                return BigInteger.valueOf((Integer) value).toByteArray();
            case 3:
                return ((Key) value).data;
            case 4:
                return new byte[0];
            case 5:
                return encodeOid((String) value);
            case 6:
                return (byte[]) value;
            default: {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (Object element : ((Attr) value).elements) {
                    Sign sign = (Sign) element;
                    writeElement(out, sign.type, ((Firebase) sign.type.createWriter(encoder)).serialize(sign));
                }
                return out.toByteArray();
            }
        }
    }

    /** Writes one whole value: its tag, its definite length and its contents. */
    public static void writeElement(ByteArrayOutputStream out, Size tag, byte[] contents) {
        int first = tag.tagClass.value | (tag.form == Asn1Form.CONSTRUCTED ? 0x20 : 0);
        if (tag.tag < 31) {
            out.write(first | tag.tag);
        } else {
            out.write(first | 31);
            writeBase128(out, tag.tag);
        }
        int length = contents.length;
        if (length < 128) {
            out.write(length);
        } else {
            int count = 0;
            for (int l = length; l > 0; l >>>= 8) {
                count++;
            }
            out.write(0x80 | count);
            for (int i = count - 1; i >= 0; i--) {
                out.write(length >>> (i * 8));
            }
        }
        out.write(contents, 0, length);
    }

    private static void writeBase128(ByteArrayOutputStream out, long value) {
        int groups = 1;
        for (long v = value >>> 7; v != 0; v >>>= 7) {
            groups++;
        }
        for (int i = groups - 1; i >= 0; i--) {
            out.write((int) ((value >>> (i * 7)) & 0x7f) | (i > 0 ? 0x80 : 0));
        }
    }

    private static byte[] encodeOid(String oid) {
        String[] arcs = oid.split("\\.");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeBase128(out, Long.parseLong(arcs[0]) * 40 + Long.parseLong(arcs[1]));
        for (int i = 2; i < arcs.length; i++) {
            writeBase128(out, Long.parseLong(arcs[i]));
        }
        return out.toByteArray();
    }
}

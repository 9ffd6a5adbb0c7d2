package libs;

import java.io.IOException;
import java.util.Arrays;

/**
 * ASN.1 OCTET STRING (tag 4): a value made of raw bytes.
 */
public class OctetString extends Theme {
    public final byte[] data;

    public OctetString(byte[] data) {
        if (data == null) {
            throw new NullPointerException("'string' cannot be null");
        }
        this.data = data;
    }

    /**
     * The value as an OCTET STRING: one as it is, an encodable whose value is one, or the DER
     * encoding of one. Null gives null; anything else is an IllegalArgumentException.
     */
    public static OctetString fromObject(Object obj) {
        if (obj == null || obj instanceof OctetString) {
            return (OctetString) obj;
        }
        if (obj instanceof Asn1Encodable) {
            Theme value = ((Asn1Encodable) obj).toPrimitive();
            if (value instanceof OctetString) {
                return (OctetString) value;
            }
        } else if (obj instanceof byte[]) {
            try {
                return fromObject(Theme.decode((byte[]) obj));
            } catch (IOException e) {
                throw new IllegalArgumentException("failed to construct OCTET STRING from byte[]: " + e.getMessage());
            }
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    /** The octets themselves, not a copy. */
    public byte[] getOctets() {
        return this.data;
    }

    @Override
    public boolean isCompatible(Theme other) {
        return other instanceof OctetString && Arrays.equals(this.data, ((OctetString) other).data);
    }

    @Override
    public void writeTo(Wrapper3 out) throws IOException {
        out.writeBlock(4, this.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.data);
    }

    @Override
    public int getTypeCode() {
        return 1 + ByteSizeUtils.sizeOfLengthPrefix(this.data.length) + this.data.length;
    }

    @Override
    public boolean isTerminal() {
        return false;
    }
}

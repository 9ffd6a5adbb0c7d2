package libs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

/**
 * ASN.1 OBJECT IDENTIFIER (tag 6): a dotted arc string such as "1.2.840.113549", written as
 * base-128 subidentifiers with the first two arcs packed as 40 * first + second.
 */
public class Asn1ObjectIdentifier extends Theme {
    public final String id;
    private byte[] contents;

    public Asn1ObjectIdentifier(String id) {
        if (id == null) {
            throw new NullPointerException("'identifier' cannot be null");
        }
        if (!isValid(id)) {
            throw new IllegalArgumentException("string " + id + " not an OID");
        }
        this.id = id;
    }

    /** The arc branch below parent: "48" under "1.3.6.1.5.5.7" is "1.3.6.1.5.5.7.48". */
    public Asn1ObjectIdentifier(String branch, Asn1ObjectIdentifier parent) {
        this(parent.id + "." + branch);
    }

    private static final java.util.concurrent.ConcurrentHashMap<String, Asn1ObjectIdentifier> REGISTERED =
            new java.util.concurrent.ConcurrentHashMap<>();

    /** The one shared instance of this identifier: the first registered, else this one. */
    public Asn1ObjectIdentifier register() {
        Asn1ObjectIdentifier known = REGISTERED.putIfAbsent(id, this);
        return known != null ? known : this;
    }

    /**
     * The value as an OBJECT IDENTIFIER: one as it is, an encodable whose value is one, or the DER
     * encoding of one. Null gives null; anything else is an IllegalArgumentException.
     */
    public static Asn1ObjectIdentifier getInstance(Object obj) {
        if (obj == null || obj instanceof Asn1ObjectIdentifier) {
            return (Asn1ObjectIdentifier) obj;
        }
        if (obj instanceof Asn1Encodable) {
            Theme value = ((Asn1Encodable) obj).toPrimitive();
            if (value instanceof Asn1ObjectIdentifier) {
                return (Asn1ObjectIdentifier) value;
            }
        } else if (obj instanceof byte[]) {
            try {
                return getInstance(Theme.decode((byte[]) obj));
            } catch (IOException e) {
                throw new IllegalArgumentException("failed to construct object identifier from byte[]: " + e.getMessage());
            }
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    public static Asn1ObjectIdentifier from(Object obj) {
        return getInstance(obj);
    }

    /** First arc 0, 1 or 2, then at least one more arc, all plain decimal numbers. */
    private static boolean isValid(String id) {
        if (id.length() < 3 || id.charAt(1) != '.' || id.charAt(0) < '0' || id.charAt(0) > '2') {
            return false;
        }
        String[] arcs = id.substring(2).split("\\.", -1);
        for (String arc : arcs) {
            if (arc.isEmpty() || (arc.length() > 1 && arc.charAt(0) == '0')) {
                return false;
            }
            for (int i = 0; i < arc.length(); i++) {
                if (arc.charAt(i) < '0' || arc.charAt(i) > '9') {
                    return false;
                }
            }
        }
        return true;
    }

    private static void writeBase128(ByteArrayOutputStream out, BigInteger value) {
        int groups = Math.max(1, (value.bitLength() + 6) / 7);
        for (int i = groups - 1; i >= 0; i--) {
            int b = value.shiftRight(i * 7).intValue() & 0x7f;
            out.write(i > 0 ? b | 0x80 : b);
        }
    }

    /** The content octets, built once. */
    public synchronized byte[] getContents() {
        if (contents == null) {
            String[] arcs = id.split("\\.");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            writeBase128(out, BigInteger.valueOf(Integer.parseInt(arcs[0]) * 40L).add(new BigInteger(arcs[1])));
            for (int i = 2; i < arcs.length; i++) {
                writeBase128(out, new BigInteger(arcs[i]));
            }
            contents = out.toByteArray();
        }
        return contents;
    }

    /** The DER encoding: tag 6, the length (short or long form), the content octets. */
    public byte[] getEncoded() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Pkcs12PbeParameters.writeTag(out, 6, getContents());
        return out.toByteArray();
    }

    @Override
    public boolean isCompatible(Theme other) {
        return other instanceof Asn1ObjectIdentifier && id.equals(((Asn1ObjectIdentifier) other).id);
    }

    @Override
    public void writeTo(Wrapper3 out) {
        out.writeBlock(6, getContents());
    }

    @Override
    public int getTypeCode() {
        int length = getContents().length;
        int lengthBytes = 1;
        if (length > 127) {
            for (int size = length; size != 0; size >>>= 8) {
                lengthBytes++;
            }
        }
        return 1 + lengthBytes + length;
    }

    @Override
    public boolean isTerminal() {
        return false;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}

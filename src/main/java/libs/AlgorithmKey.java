package libs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * One certificate extension: its OID, whether it is critical (a BOOLEAN left out when false), and
 * its value, the DER encoding of the extension's own structure in an OCTET STRING.
 */
public final class AlgorithmKey extends Asn1Object {
    /** basicConstraints (2.5.29.19). */
    public static final Asn1ObjectIdentifier PRIMARY = new Asn1ObjectIdentifier("2.5.29.19");

    public final Asn1ObjectIdentifier oid;
    public final boolean critical;
    public final Asn1Encodable criticalValue;
    public final OctetString value;

    /** Reads OID, the optional critical flag, then the value. */
    public AlgorithmKey(Param seq) {
        this.oid = Asn1ObjectIdentifier.getInstance(seq.getObjectAt(0));
        if (seq.size() == 3) {
            this.criticalValue = seq.getObjectAt(1);
            this.critical = isTrue(this.criticalValue);
            this.value = OctetString.fromObject(seq.getObjectAt(2));
        } else if (seq.size() == 2) {
            this.criticalValue = null;
            this.critical = false;
            this.value = OctetString.fromObject(seq.getObjectAt(1));
        } else {
            throw new IllegalArgumentException("Bad sequence size: " + seq.size());
        }
    }

    /** A DER BOOLEAN is true when its one content byte is not zero. */
    private static boolean isTrue(Asn1Encodable flag) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new Wrapper3((Object) bytes).writeObject(flag);
        byte[] encoded = bytes.toByteArray();
        return encoded.length > 0 && encoded[encoded.length - 1] != 0;
    }

    /** The extension's value decoded. */
    public static Theme parsedValue(AlgorithmKey key) {
        try {
            return Theme.decode(key.value.getOctets());
        } catch (IOException e) {
            throw new IllegalArgumentException("can't convert extension: " + e);
        }
    }

    @Override
    public Theme toPrimitive() {
        Init v = new Init((byte) 0);
        v.addCore(this.oid);
        if (this.critical) {
            v.addCore(this.criticalValue);
        }
        v.addCore(this.value);
        return new GroupNode(v);
    }
}

package libs;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;

/**
 * An X.509 AlgorithmIdentifier (digest, key or signature algorithm): its OID and, for the RSA
 * and digest families, a NULL parameter. The files name it AlgorithmId, which is another class
 * here (the storage kinds).
 */
public final class X509AlgorithmId implements Writable {
    private static final HashMap<String, String> OIDS = new HashMap<>();

    static {
        String[] pairs = {
            "MD5", "1.2.840.113549.2.5", "SHA1", "1.3.14.3.2.26", "SHA224", "2.16.840.1.101.3.4.2.4",
            "SHA256", "2.16.840.1.101.3.4.2.1", "SHA384", "2.16.840.1.101.3.4.2.2", "SHA512", "2.16.840.1.101.3.4.2.3",
            "RSA", "1.2.840.113549.1.1.1", "DSA", "1.2.840.10040.4.1", "EC", "1.2.840.10045.2.1",
            "MD5WITHRSA", "1.2.840.113549.1.1.4", "SHA1WITHRSA", "1.2.840.113549.1.1.5",
            "SHA224WITHRSA", "1.2.840.113549.1.1.14", "SHA256WITHRSA", "1.2.840.113549.1.1.11",
            "SHA384WITHRSA", "1.2.840.113549.1.1.12", "SHA512WITHRSA", "1.2.840.113549.1.1.13",
            "SHA1WITHDSA", "1.2.840.10040.4.3", "SHA224WITHDSA", "2.16.840.1.101.3.4.3.1",
            "SHA256WITHDSA", "2.16.840.1.101.3.4.3.2", "SHA1WITHECDSA", "1.2.840.10045.4.1",
            "SHA224WITHECDSA", "1.2.840.10045.4.3.1", "SHA256WITHECDSA", "1.2.840.10045.4.3.2",
            "SHA384WITHECDSA", "1.2.840.10045.4.3.3", "SHA512WITHECDSA", "1.2.840.10045.4.3.4",
        };
        for (int i = 0; i < pairs.length; i += 2) {
            OIDS.put(pairs[i], pairs[i + 1]);
        }
    }

    public final String name;
    public final String oid;

    private X509AlgorithmId(String name, String oid) {
        this.name = name;
        this.oid = oid;
    }

    /** The id of a JCA algorithm name such as "SHA-256", "SHA256withRSA" or "RSA". */
    public static X509AlgorithmId forName(String name) throws NoSuchAlgorithmException {
        String key = name.toUpperCase(Locale.ROOT).replace("-", "");
        String oid = OIDS.get(key);
        if (oid == null) {
            throw new NoSuchAlgorithmException("unrecognized algorithm name: " + name);
        }
        return new X509AlgorithmId(name, oid);
    }

    /**
     * Checks that an AlgorithmIdentifier SEQUENCE opens with an OBJECT IDENTIFIER and holds at most
     * one parameter value, and returns its OID as a dotted string.
     */
    public static String validate(DerReader algorithm) throws IOException {
        DerInputStream in = algorithm.stream;
        DerReader oid = in.readValue();
        if (oid.tag != 6) {
            throw new IOException("invalid AlgorithmID: no OID");
        }
        if (in.in.available() > 0) {
            in.readValue();
            if (in.in.available() > 0) {
                throw new IOException("Invalid AlgorithmIdentifier: extra data");
            }
        }
        return Asn1ObjectIdentifier.from(oid.getValueBytes()).id;
    }

    /** SEQUENCE { OID, NULL } for the RSA and digest families, SEQUENCE { OID } for DSA and ECDSA. */
    public void encode(DerEncoder out) {
        DerEncoder body = new DerEncoder();
        body.writeValue((byte) 6, new Asn1ObjectIdentifier(oid).getContents());
        if (!oid.startsWith("1.2.840.10040.") && !oid.startsWith("1.2.840.10045.") && !oid.startsWith("2.16.840.1.101.3.4.3.")) {
            body.writeValue((byte) 5, new byte[0]);
        }
        out.writeTagged((byte) 0x30, body);
    }

    @Override
    public void writeTo(DerEncoder out) {
        encode(out);
    }

    @Override
    public String toString() {
        return name;
    }
}

package libs;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * Public keys from their X.509 SubjectPublicKeyInfo encoding.
 */
public final class KeyUtils {
    private KeyUtils() {
    }

    /** The key's algorithm (RSA, DSA or EC) is taken from the algorithm OID in the encoding. */
    public static PublicKey decodePublicKey(byte[] encoded) throws IOException {
        DerReader info = new DerReader(encoded);
        if (info.tag != 0x30) {
            throw new IOException("PublicKey value is not a valid X.509 public key");
        }
        String oid = X509AlgorithmId.validate(info.stream.readAlgorithm());
        String algorithm;
        if (oid.equals("1.2.840.113549.1.1.1")) {
            algorithm = "RSA";
        } else if (oid.equals("1.2.840.10040.4.1")) {
            algorithm = "DSA";
        } else if (oid.equals("1.2.840.10045.2.1")) {
            algorithm = "EC";
        } else {
            throw new IOException("unsupported public key algorithm: " + oid);
        }
        try {
            return KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(encoded));
        } catch (GeneralSecurityException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}

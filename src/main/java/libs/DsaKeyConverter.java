/*
 * Turns a standard DSAPublicKey into DsaParams holding y and a DsaDomain of p, q and g. Any other
 * key type raises InvalidKeyException, which sneakyThrow rethrows unchecked, so toDsaKeySpec need
 * not declare it.
 */
package libs;

import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.interfaces.DSAPublicKey;

public class DsaKeyConverter {
    public static final Asn1ObjectIdentifier[] dsaOids = new Asn1ObjectIdentifier[]{NumberConstants.idDsa, OiwOids.OID_1_3_14_3_2_27};

    public static DsaParams toDsaKeySpec(PublicKey publicKey) {
        try {
            if (publicKey instanceof DSAPublicKey) {
                DSAPublicKey dSAPublicKey = (DSAPublicKey) publicKey;
                return new DsaParams(dSAPublicKey.getY(), new DsaDomain(dSAPublicKey.getParams().getP(), dSAPublicKey.getParams().getQ(), dSAPublicKey.getParams().getG()));
            }
            throw new InvalidKeyException("can't identify DSA public key: " + publicKey.getClass().getName());
        } catch (Throwable thrown) {
            // Every throwable from the block is rethrown unchanged, including a
            // NullPointerException from a null key.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Converts GOST R 34.10 key objects into parameter objects: the private value x or the public
 * value y, paired with a DsaDomain built from the three BigInteger values in the key spec. Keys of
 * any other class are rejected, the private path through DispatchFunction.throwInvalidKey and the
 * public path with an InvalidKeyException that names the key's class.
 */
package libs;

import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;

public class Gost3410KeyUtil {
    public static GostPrivateParams toPrivateParams(PrivateKey privateKey) {
        if (privateKey instanceof GostPrivateKey) {
            GostPrivateKey gostPrivateKey = (GostPrivateKey) privateKey;
            BigIntTriple bigIntTriple = gostPrivateKey.spec.parameters;
            return new GostPrivateParams(gostPrivateKey.x, new DsaDomain(bigIntTriple.first, bigIntTriple.second, bigIntTriple.third));
        }
        DispatchFunction.throwInvalidKey("can't identify GOST3410 private key.");
        return null;
    }

    public static BigIntegerParams2 toPublicParams(PublicKey publicKey) throws InvalidKeyException {
        if (publicKey instanceof GostPublicKey) {
            GostPublicKey gostPublicKey = (GostPublicKey) publicKey;
            BigIntTriple bigIntTriple = gostPublicKey.spec.parameters;
            return new BigIntegerParams2(gostPublicKey.y, new DsaDomain(bigIntTriple.first, bigIntTriple.second, bigIntTriple.third));
        }
        throw new InvalidKeyException("can't identify GOST3410 public key: ".concat(publicKey.getClass().getName()));
    }
}

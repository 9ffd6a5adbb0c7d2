package libs;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

/**
 * SecretKeyFactory base for one algorithm name (and its object identifier, if it has one): raw
 * SecretKeySpecs in and out; subclasses add their own key specs.
 */
public class SecretKeyFactoryBase extends SecretKeyFactorySpi {
    public final String algorithm;
    public final Asn1ObjectIdentifier provider;

    public SecretKeyFactoryBase(String algorithm, Asn1ObjectIdentifier provider) {
        this.algorithm = algorithm;
        this.provider = provider;
    }

    @Override
    public SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
        if (keySpec instanceof SecretKeySpec) {
            return new SecretKeySpec(((SecretKeySpec) keySpec).getEncoded(), algorithm);
        }
        throw new InvalidKeySpecException("Invalid KeySpec");
    }

    @Override
    public KeySpec engineGetKeySpec(SecretKey key, Class keySpec) throws InvalidKeySpecException {
        if (keySpec == null) {
            throw new InvalidKeySpecException("keySpec parameter is null");
        }
        if (key == null) {
            throw new InvalidKeySpecException("key parameter is null");
        }
        if (SecretKeySpec.class.isAssignableFrom(keySpec)) {
            return new SecretKeySpec(key.getEncoded(), algorithm);
        }
        throw new InvalidKeySpecException("Invalid KeySpec");
    }

    @Override
    public SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
        if (key == null) {
            throw new InvalidKeyException("key parameter is null");
        }
        if (!key.getAlgorithm().equalsIgnoreCase(algorithm)) {
            throw new InvalidKeyException("Key not of type " + algorithm + ".");
        }
        return new SecretKeySpec(key.getEncoded(), algorithm);
    }
}

package libs;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;
import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;

/**
 * Where the key-file readers get their JCA objects: from the installed providers or from one
 * given provider. getSecretKeyFactory gives the OpenSSL password-to-key factory.
 */
public interface CryptoProviderSource {
    Cipher getCipher(String algorithm) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException;

    KeyFactory getKeyFactory(String algorithm) throws NoSuchAlgorithmException, NoSuchProviderException;

    MessageDigest getMessageDigest(String algorithm) throws NoSuchAlgorithmException, NoSuchProviderException;

    Signature getSignature(String algorithm) throws NoSuchAlgorithmException, NoSuchProviderException;

    SecretKeyFactory getSecretKeyFactory() throws NoSuchAlgorithmException, NoSuchProviderException;
}

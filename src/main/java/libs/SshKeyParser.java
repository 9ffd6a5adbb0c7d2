package libs;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;
import java.util.Objects;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;

/**
 * Holds a named security provider; built from bytes it also parses an SSH1 public key.
 */
public final class SshKeyParser implements CryptoProviderSource, KeyFormat {

    /**
     * Selects the toString form: 2 gives "Namespace{...}", 0 and 4 give the bare provider, and any
     * other value, including the 3 set by the byte-array constructor, gives Object.toString().
     */
    public final byte type;

    /**
     * Passed as the provider name to every JCA getInstance lookup; the byte-array constructor
     * stores the key text here instead.
     */
    public final java.lang.String provider;

    /**
     * The constructor.
     * @param p the bytes of the key
     */
    public SshKeyParser(final byte[] p) {
        // Type 3 matches no case in toString, so these instances print as Object.toString().
        type = 3;
        // Decoded with the platform default charset.
        provider = new java.lang.String(p);
        // Parses at once so malformed key text fails here; the parsed key is discarded.
        getResponse();
    }

    /**
     * @return the secret key factory
     * @throws NoSuchAlgorithmException if there is no algorithm
     * @throws NoSuchProviderException if there is no provider
     */
    @Override
    public SecretKeyFactory getSecretKeyFactory() throws NoSuchAlgorithmException, NoSuchProviderException {
        // NoSuchProviderException is thrown if no provider is registered under this name.
        return SecretKeyFactory.getInstance("PBKDF-OpenSSL", provider);
    }

    /**
     * Expects three space-separated decimal fields: bit count, public exponent, modulus. Extra
     * fields are ignored.
     */
    @Override
    public Entry getResponse() {

        // Example: "2048 65537 2519...4407"
        StringTokenizer tokenizer = new StringTokenizer(provider.trim(), " ");
        try {
            // The bit count must be an integer but its value is not used.
            Integer.parseInt((java.lang.String) tokenizer.nextElement());
            final java.lang.String exponent = (java.lang.String) tokenizer.nextElement();
            final java.lang.String modulusString = (java.lang.String) tokenizer.nextElement();
            final BigInteger publicExponent = new BigInteger(exponent);
            final BigInteger modulus = new BigInteger(modulusString);
            return RsaKeyFactory.getInstance().createPublicKey(modulus, publicExponent);
        } catch (final Throwable th) {
            // Missing fields, non-numeric fields and key-creation errors all end up here as one
            // message.
            ErrorThrower.throwIoMessage("Invalid SSH1 public key format");
            // Reached only if throwIoMessage returns normally.
            return null;
        }
    }

    /**
     * @param name the algorithm name
     * @return the {@link Cipher}
     * @throws NoSuchAlgorithmException if there is no algorithm
     * @throws NoSuchProviderException if there is no provider
     * @throws NoSuchPaddingException if there is no padding
     */
    @Override
    public Cipher getCipher(final java.lang.String name) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
        return Cipher.getInstance(name, provider);
    }

    /**
     * @param name the algorithm name
     * @return the {@link Signature}
     * @throws NoSuchAlgorithmException if there is no algorithm
     * @throws NoSuchProviderException if there is no provider
     */
    @Override
    public Signature getSignature(final java.lang.String name) throws NoSuchAlgorithmException, NoSuchProviderException {
        return Signature.getInstance(name, provider);
    }

    /**
     * @param name the algorithm name
     * @return the {@link MessageDigest}
     * @throws NoSuchAlgorithmException if there is no algorithm
     * @throws NoSuchProviderException if there is no provider
     */
    @Override
    public MessageDigest getMessageDigest(final java.lang.String name)
            throws NoSuchAlgorithmException, NoSuchProviderException {
        return MessageDigest.getInstance(name, provider);
    }

    /**
     * @param name the algorithm name
     * @return the {@link KeyFactory}
     * @throws NoSuchAlgorithmException if there is no algorithm
     * @throws NoSuchProviderException if there is no provider
     */
    @Override
    public KeyFactory getKeyFactory(final java.lang.String name) throws NoSuchAlgorithmException, NoSuchProviderException {
        return KeyFactory.getInstance(name, provider);
    }

    @Override
    public java.lang.String toString() {
        switch (type) {
            case 2: return StringHelper.concat("Namespace{", provider, "}");
            case 4: return provider;
            case 0: return provider;
            default:
                return super.toString();
        }
    }

    public SshKeyParser(final byte type, final java.lang.String provider) {
        this.type = type;
        this.provider = provider;
    }

    /**
     * The second argument is only checked for null and is never stored.
     */
    public SshKeyParser(final java.lang.String provider, final java.lang.String other) {
        type = 0;
        this.provider = provider;
        Objects.requireNonNull(other);
    }

}

package libs;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Map;
import java.util.Properties;

/**
 * The SSH server's component registry, one per process: the algorithm lists every connection
 * context starts from (digests, MACs, host keys, compression), and RSA keys in SSH form.
 */
public final class RsaKeyFactory {
    private static RsaKeyFactory instance;

    public final AlgorithmList digestFactory = new AlgorithmList(this);
    public final AlgorithmList cipherProps = new AlgorithmList(this);
    public final AlgorithmList macProps = new AlgorithmList(this);
    public final AlgorithmList hostKeyProps = new AlgorithmList(this);
    public final AlgorithmList compressionProps = new AlgorithmList(this);
    public final AlgorithmList languageProps = new AlgorithmList(this);

    private RsaKeyFactory() {
        for (java.lang.String digest : new java.lang.String[]{"SHA-1", "SHA-256", "SHA-384", "SHA-512"}) {
            digestFactory.add(ExchangeHash.class, digest);
        }
        // The ciphers are the platform's AES in CTR mode, set up by the transport.
        cipherProps.add(javax.crypto.Cipher.class, "aes256-ctr");
        cipherProps.add(javax.crypto.Cipher.class, "aes192-ctr");
        cipherProps.add(javax.crypto.Cipher.class, "aes128-ctr");
        macProps.add(HmacSha256.class, "hmac-sha2-256");
        macProps.add(HmacSha1Mac2.class, "hmac-sha1");
        hostKeyProps.add(SshPublicKey.class, "rsa-sha2-256");
        hostKeyProps.add(SshPublicKey.class, "rsa-sha2-512");
        hostKeyProps.add(SshPublicKey.class, "ssh-rsa");
        compressionProps.add(AppUtils.class, "none");
    }

    public static synchronized RsaKeyFactory getInstance() {
        if (instance == null) {
            instance = new RsaKeyFactory();
        }
        return instance;
    }

    /**
     * Adds the entries of a class-path properties file (name=class name) to list; a missing file
     * adds nothing, and a class that does not load is skipped.
     */
    public void loadProperties(java.lang.String resource, AlgorithmList list) {
        try (InputStream in = RsaKeyFactory.class.getResourceAsStream(resource.startsWith("/") ? resource : "/" + resource)) {
            if (in == null) {
                return;
            }
            Properties properties = new Properties();
            properties.load(in);
            for (Map.Entry<java.lang.Object, java.lang.Object> entry : properties.entrySet()) {
                try {
                    list.add(Class.forName(entry.getValue().toString().trim()), entry.getKey().toString().trim());
                } catch (ClassNotFoundException e) {
                    LimbOps.log(4, "No class for " + entry.getKey(), e);
                }
            }
        } catch (java.io.IOException e) {
            LimbOps.log(4, "Could not read " + resource, e);
        }
    }

    /** A new RSA key pair: left signs, right is the public key's SSH blob. */
    public KeyPair2 generateKeyPair(int bits) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(bits);
            KeyPair pair = generator.generateKeyPair();
            RSAPublicKey publicKey = (RSAPublicKey) pair.getPublic();
            KeyPair2 result = new KeyPair2();
            result.left = new RsaSigner((RSAPrivateCrtKey) pair.getPrivate());
            result.right = createPublicKey(publicKey.getModulus(), publicKey.getPublicExponent());
            return result;
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException("RSA key generation failed", e);
        }
    }

    /** The "ssh-rsa" key of that modulus and public exponent: the type string, then e and n as mpints. */
    public SshPublicKey createPublicKey(BigInteger modulus, BigInteger publicExponent) {
        BufferWriter blob = new BufferWriter();
        blob.writeString("ssh-rsa");
        blob.writeBytes(publicExponent.toByteArray());
        blob.writeBytes(modulus.toByteArray());
        return new SshPublicKey(blob.toByteArray());
    }
}

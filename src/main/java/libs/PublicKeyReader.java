package libs;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Reads an SSH public key blob (RFC 4253 / 5656 / 8709 wire format, as Base64 in known_hosts and
 * authorized_keys): a type string, then the key's values as length-prefixed strings and mpints.
 */
public final class PublicKeyReader {
    /** DER prefix of an Ed25519 SubjectPublicKeyInfo, followed by the 32 key bytes. */
    private static final byte[] ED25519_PREFIX = {0x30, 0x2a, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x70, 0x03, 0x21, 0x00};

    private final byte[] data;
    private int pos;

    public PublicKeyReader(byte[] data) {
        this.data = data;
    }

    public PublicKey readKey() throws IOException {
        String type = new String(readBytes(), StandardCharsets.US_ASCII);
        try {
            switch (type) {
                case "ssh-rsa": {
                    BigInteger e = readMpint();
                    BigInteger n = readMpint();
                    return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(n, e));
                }
                case "ssh-dss": {
                    BigInteger p = readMpint();
                    BigInteger q = readMpint();
                    BigInteger g = readMpint();
                    BigInteger y = readMpint();
                    return KeyFactory.getInstance("DSA").generatePublic(new DSAPublicKeySpec(y, p, q, g));
                }
                case "ecdsa-sha2-nistp256":
                    return readEcKey("secp256r1");
                case "ecdsa-sha2-nistp384":
                    return readEcKey("secp384r1");
                case "ecdsa-sha2-nistp521":
                    return readEcKey("secp521r1");
                case "ssh-ed25519": {
                    byte[] key = readBytes();
                    byte[] encoded = new byte[ED25519_PREFIX.length + key.length];
                    System.arraycopy(ED25519_PREFIX, 0, encoded, 0, ED25519_PREFIX.length);
                    System.arraycopy(key, 0, encoded, ED25519_PREFIX.length, key.length);
                    return KeyFactory.getInstance("Ed25519").generatePublic(new X509EncodedKeySpec(encoded));
                }
                default:
                    throw new IOException("Unknown public key type: " + type);
            }
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot read " + type + " key", e);
        }
    }

    /** The curve name string, then the point as 0x04 || X || Y. */
    private PublicKey readEcKey(String curve) throws IOException, GeneralSecurityException {
        readBytes();
        byte[] point = readBytes();
        if (point.length == 0 || point[0] != 4 || (point.length - 1) % 2 != 0) {
            throw new IOException("Only uncompressed EC points are supported");
        }
        int size = (point.length - 1) / 2;
        byte[] x = new byte[size];
        byte[] y = new byte[size];
        System.arraycopy(point, 1, x, 0, size);
        System.arraycopy(point, 1 + size, y, 0, size);
        AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
        parameters.init(new ECGenParameterSpec(curve));
        ECParameterSpec spec = parameters.getParameterSpec(ECParameterSpec.class);
        ECPoint w = new ECPoint(new BigInteger(1, x), new BigInteger(1, y));
        return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(w, spec));
    }

    private byte[] readBytes() throws IOException {
        if (pos + 4 > data.length) {
            throw new IOException("Truncated public key");
        }
        int length = ((data[pos] & 0xFF) << 24) | ((data[pos + 1] & 0xFF) << 16) | ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF);
        pos += 4;
        if (length < 0 || length > data.length - pos) {
            throw new IOException("Truncated public key");
        }
        byte[] out = new byte[length];
        System.arraycopy(data, pos, out, 0, length);
        pos += length;
        return out;
    }

    private BigInteger readMpint() throws IOException {
        byte[] bytes = readBytes();
        return bytes.length == 0 ? BigInteger.ZERO : new BigInteger(bytes);
    }
}

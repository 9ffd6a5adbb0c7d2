package libs;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base of the SSH transport ciphers over a JCE transformation: init takes the IV, the direction
 * (0 encrypts, any other value decrypts) and the key material, of which keyLength bytes are used;
 * transform processes length bytes from input into output. Subclasses such as the GCM ciphers
 * override what differs.
 */
public abstract class AbstractCipher {
    public final String transformation;
    public final String algorithm;
    public final int keyLength;
    public final String sshName;
    public Cipher cipher;

    public AbstractCipher(String transformation, String algorithm, int keyLength, String sshName) {
        this.transformation = transformation;
        this.algorithm = algorithm;
        this.keyLength = keyLength;
        this.sshName = sshName;
        try {
            this.cipher = createCipher(transformation);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static Cipher createCipher(String transformation) throws NoSuchAlgorithmException, NoSuchPaddingException {
        return ProviderRegistry.getCipher(transformation);
    }

    public void init(byte[] iv, int direction, byte[] keyMaterial) {
        byte[] key = new byte[this.keyLength];
        System.arraycopy(keyMaterial, 0, key, 0, this.keyLength);
        byte[] ivBytes = new byte[getIvSize()];
        System.arraycopy(iv, 0, ivBytes, 0, ivBytes.length);
        try {
            this.cipher.init(direction == 0 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, this.algorithm), new IvParameterSpec(ivBytes));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public void transform(int inputOffset, int outputOffset, int length, byte[] input, byte[] output) throws IOException {
        try {
            this.cipher.update(input, inputOffset, length, output, outputOffset);
        } catch (GeneralSecurityException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public int getBlockSize() {
        return this.cipher.getBlockSize();
    }

    public int getIvSize() {
        return this.cipher.getBlockSize();
    }

    public boolean isAead() {
        return false;
    }
}

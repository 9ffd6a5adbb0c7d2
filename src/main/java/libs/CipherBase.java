package libs;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base of an SSH transport cipher over a JCE cipher: init(key, iv) gets the JCE transformation,
 * cuts the IV to ivSize and hands both to the subclass's init for its mode (Cipher.ENCRYPT_MODE
 * or DECRYPT_MODE). processBlock takes the packet's unencrypted length field (authenticated
 * only), update encrypts or decrypts in place.
 */
public abstract class CipherBase {
    public final String algorithm;
    public final int ivSize;
    public final String transformation;
    public final int mode;
    public Cipher cipher;

    public CipherBase(String algorithm, int ivSize, String transformation, int mode) {
        this.algorithm = algorithm;
        this.ivSize = ivSize;
        this.transformation = transformation;
        this.mode = mode;
    }

    public abstract int getBlockSize();

    public abstract void processBlock(int inOff, byte[] buf);

    public abstract void update(byte[] buf, int offset, int length);

    public abstract void init(Cipher c, int mode, byte[] key, byte[] iv)
            throws InvalidAlgorithmParameterException, InvalidKeyException;

    public void init(byte[] key, byte[] iv) {
        byte[] nonce = iv.length > ivSize ? java.util.Arrays.copyOf(iv, ivSize) : iv;
        try {
            cipher = Cipher.getInstance(transformation);
            init(cipher, mode, key, nonce);
        } catch (GeneralSecurityException e) {
            cipher = null;
            ErrorThrower.throwWrapped("Error initializing cipher", e);
        }
    }

    public SecretKeySpec makeKey(byte[] key) {
        return new SecretKeySpec(key, algorithm);
    }
}

package libs;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Blowfish block engine (8-byte blocks), run through the platform's "Blowfish/ECB/NoPadding"
 * cipher one block at a time; the key comes in an AesKey.
 */
public final class BlowfishCipher implements StreamCipher {
    private Cipher cipher;

    @Override
    public void init(boolean forEncryption, Marker3 params) {
        try {
            cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
            cipher.init(forEncryption ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(((AesKey) params).key, "Blowfish"));
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    @Override
    public String getAlgorithmName() {
        return "Blowfish";
    }

    @Override
    public int getBlockSize() {
        return 8;
    }

    @Override
    public int processBlock(int inOff, int outOff, byte[] in, byte[] out) {
        if (cipher == null) {
            throw new IllegalStateException("Blowfish not initialised");
        }
        try {
            return cipher.update(in, inOff, 8, out, outOff);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public void reset() {
    }
}

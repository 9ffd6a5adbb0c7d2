package libs;

import javax.crypto.Cipher;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The RC2 block engine (8-byte blocks), run through the platform's "RC2/ECB/NoPadding" cipher one
 * block at a time. The key comes in an EncfsKeyBlock whose version is the effective key length
 * in bits (40, 64 or 128 for PEM keys); a plain AesKey uses all its bits.
 */
public final class Rc2Engine implements StreamCipher {
    private Cipher cipher;

    @Override
    public void init(boolean forEncryption, Marker3 params) {
        try {
            byte[] key = ((AesKey) params).key;
            int effectiveBits = params instanceof EncfsKeyBlock ? ((EncfsKeyBlock) params).version : key.length * 8;
            cipher = Cipher.getInstance("RC2/ECB/NoPadding");
            cipher.init(forEncryption ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "RC2"), new RC2ParameterSpec(effectiveBits));
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    @Override
    public String getAlgorithmName() {
        return "RC2";
    }

    @Override
    public int getBlockSize() {
        return 8;
    }

    @Override
    public int processBlock(int inOff, int outOff, byte[] in, byte[] out) {
        if (cipher == null) {
            throw new IllegalStateException("RC2 not initialised");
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

/*
 * Wraps an AES/GCM/NoPadding Cipher in which each update call is a complete GCM operation over the
 * buffer, done in place. After each call, the last 8 nonce bytes are read as a big-endian counter,
 * incremented, and written back. The initialized flag is then cleared, so getCipher re-inits the
 * Cipher with the new nonce and the saved key and mode. init must run first, because it records
 * the key, nonce and mode that every re-init reuses.
 */
package libs;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/GCM cipher whose nonce counter is incremented after every update.
 */
public final class GcmCipher extends CipherBase {
    public GcmNonceSpec iv;
    public boolean initialized;
    public SecretKeySpec key;
    public int opMode;

    public GcmCipher(int opMode) {
        super("AES", 12, "AES/GCM/NoPadding", opMode);
    }

    @Override
    public void processBlock(int inOff, byte[] buf) {
        try {
            // Going through getCipher means any pending re-init with the advanced nonce happens
            // before this data is processed.
            CipherUtil.processData(getCipher(), buf, inOff);
        } catch (GeneralSecurityException e) {
            ErrorThrower.throwWrapped("Error updating data through cipher", e);
        }
    }

    @Override
    public int getBlockSize() {
        // AES always works on 16-byte blocks.
        return 16;
    }

    @Override
    public void init(Cipher c, int mode, byte[] k, byte[] iv)
            throws InvalidAlgorithmParameterException, InvalidKeyException {
        this.opMode = mode;
        this.key = makeKey(k);
        this.iv = new GcmNonceSpec(iv);
        // Mode 1 maps to Cipher.ENCRYPT_MODE (1); every other value maps to DECRYPT_MODE (2).
        int javaCipherMode = mode == 1 ? 1 : 2;
        c.init(javaCipherMode, key, this.iv);
        initialized = true;
    }

    /**
     * Ensure cipher is re-initialized and ready for update or doFinal.
     */
    public Cipher getCipher() throws InvalidAlgorithmParameterException,
            InvalidKeyException {
        if (!initialized) {
            int javaCipherMode = opMode == 1 ? 1 : 2;
            cipher.init(javaCipherMode, key, iv);
            initialized = true;
        }
        return cipher;
    }

    @Override
    public void update(byte buf[], int offset, int length) {
        int dataLen = length;
        if (opMode == Cipher.DECRYPT_MODE) {
            // When decrypting, the 16-byte tag after the data is included in the input. When
            // encrypting, doFinal writes that tag after the output. Either way, buf needs 16 bytes
            // past offset plus length; for example, 100 bytes use 116.
            dataLen += 16;
        }
        try {
            Cipher cipher = getCipher();
            // Input and output share buf at the same offset, so the data is replaced in place.
            cipher.doFinal(buf, offset, dataLen, buf, offset);
        } catch (GeneralSecurityException e) {
            ErrorThrower.throwWrapped("Error updating data through cipher", e);
            // If throwWrapped returns, this return skips the counter step, leaving the nonce and
            // the init state unchanged.
            return;
        }
        // the last 8 bytes of the nonce hold a big-endian counter
        byte[] nonce = iv.nonce;
        long nonceVal = ((nonce[nonce.length - 8] & 0xFFL) << 56)
                | ((nonce[nonce.length - 7] & 0xFFL) << 48)
                | ((nonce[nonce.length - 6] & 0xFFL) << 40)
                | ((nonce[nonce.length - 5] & 0xFFL) << 32)
                | ((nonce[nonce.length - 4] & 0xFFL) << 24)
                | ((nonce[nonce.length - 3] & 0xFFL) << 16)
                | ((nonce[nonce.length - 2] & 0xFFL) << 8)
                | (nonce[nonce.length - 1] & 0xFFL);
        // addExact throws ArithmeticException instead of wrapping once the counter passes
        // Long.MAX_VALUE. For example, trailing bytes 00 FF become 01 00.
        nonceVal = Math.addExact(nonceVal, 1L);
        // Writing back into iv.nonce changes the array held by the spec that getCipher passes to
        // the next init.
        nonce[nonce.length - 8] = (byte) (nonceVal >> 56);
        nonce[nonce.length - 7] = (byte) (nonceVal >> 48);
        nonce[nonce.length - 6] = (byte) (nonceVal >> 40);
        nonce[nonce.length - 5] = (byte) (nonceVal >> 32);
        nonce[nonce.length - 4] = (byte) (nonceVal >> 24);
        nonce[nonce.length - 3] = (byte) (nonceVal >> 16);
        nonce[nonce.length - 2] = (byte) (nonceVal >> 8);
        nonce[nonce.length - 1] = (byte) nonceVal;
        // re-init with the new nonce on next use
        initialized = false;
    }
}

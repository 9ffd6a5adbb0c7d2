package libs;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/** EncFS' stream decoding of a short piece of data (a stream-coded file name). */
public final class Cipher2Helper {
    private Cipher2Helper() {
    }

    /** data decoded with the open volume, seeded with the 8-byte big-endian seed. */
    public static byte[] decrypt(EncFsConfig volume, byte[] seed, byte[] data)
            throws InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, CryptoException {
        long value = 0;
        for (byte b : seed) {
            value = (value << 8) | (b & 0xFF);
        }
        byte[] out = data.clone();
        try {
            CipherHelper.streamCode(volume, false, out, 0, out.length, value);
        } catch (IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new CryptoException(e);
        }
        return out;
    }
}

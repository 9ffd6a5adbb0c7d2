package libs;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * The file header of EncFS content written through DecryptingInputStream: the 8 header bytes are
 * stored as they are, and the file IV that codes the blocks is the header stream-decoded with the
 * external IV (the chained name IV of the file's path when the volume chains it), just as
 * EncfsRangeStream reads it back.
 */
public final class EncFsCrypto {
    private EncFsCrypto() {
    }

    /** The external IV of the file at path, 8 bytes big-endian (zero when nothing is chained). */
    public static byte[] deriveSalt(EncFsConfig volume, String path) {
        long external = 0;
        try {
            long[] chain = IoUtils.encfsChain(volume, path);
            external = chain != null ? chain[0] : 0;
        } catch (GeneralSecurityException e) {
            ErrorThrower.throwRuntime(e);
        }
        byte[] out = new byte[8];
        for (int i = 7; i >= 0; i--) {
            out[i] = (byte) external;
            external >>>= 8;
        }
        return out;
    }

    /** The file IV (8 bytes) for the stored header, with the external IV salt. */
    public static byte[] encryptNonce(EncFsConfig volume, byte[] salt, byte[] header)
            throws InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        long seed = 0;
        for (byte b : salt) {
            seed = (seed << 8) | (b & 0xFF);
        }
        byte[] iv = header.clone();
        try {
            CipherHelper.streamCode(volume, false, iv, 0, iv.length, seed);
        } catch (InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new InvalidAlgorithmParameterException(e);
        }
        return iv;
    }
}

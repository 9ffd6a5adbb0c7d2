package libs;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** The stream-coded parts of an EncFS file: its IV header and a short last block. */
public final class StreamCrypto {
    private StreamCrypto() {
    }

    /** The external IV of the file at the plain path (its chained name IV), 8 big-endian bytes. */
    public static byte[] chainIv(EncFsConfig volume, String path) throws CipherException {
        try {
            return IvChain.derive(volume, path);
        } catch (EncFsException e) {
            throw new CipherException(e);
        }
    }

    /** The file IV that the stored 8-byte header holds, decoded with the external IV. */
    public static byte[] computeFileIv(EncFsConfig volume, byte[] externalIv, byte[] header)
            throws InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        byte[] out = header.clone();
        code(volume.mac, volume.key, volume.iv, externalIv, out, out.length, false);
        return out;
    }

    public static Cipher newStreamCipher() {
        return CipherHelper.getCipher();
    }

    /** The first length bytes of data, stream-encoded with the seed (8 big-endian bytes). */
    public static byte[] streamEncrypt(Cipher cipher, Mac mac, SecretKeySpec key, byte[] iv, byte[] seed, byte[] data, int length)
            throws InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        byte[] out = java.util.Arrays.copyOf(data, length);
        code(mac, key, iv, seed, out, length, true);
        return out;
    }

    private static void code(Mac mac, SecretKeySpec key, byte[] iv, byte[] seed, byte[] buf, int length, boolean encrypt)
            throws InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        EncFsConfig volume = new EncFsConfig();
        volume.mac = mac;
        volume.key = key;
        volume.iv = iv;
        long value = 0;
        for (byte b : seed) {
            value = (value << 8) | (b & 0xFF);
        }
        try {
            CipherHelper.streamCode(volume, encrypt, buf, 0, length, value);
        } catch (InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new InvalidAlgorithmParameterException(e);
        }
    }
}

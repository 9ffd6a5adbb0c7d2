package libs;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * An AEAD cipher of the platform's providers, named by its transformation (such as
 * "AES/GCM/NoPadding"), behind the KeyedCipher calls: decryptInto sets it up (mode 1 encrypts,
 * else decrypts) with the key and nonce, setKey adds associated data, encryptBlock buffers the
 * message and decryptBlock finishes: the sealed text with its 16-byte tag, or the opened text.
 */
public final class JceCipher implements KeyedCipher {
    public final String transformation;
    public final Cipher cipher;
    private byte[] buffer = new byte[1024];
    private int length;

    public JceCipher(String transformation) throws ImportException {
        this.transformation = transformation;
        try {
            this.cipher = Cipher.getInstance(transformation);
        } catch (GeneralSecurityException e) {
            throw new ImportException(e);
        }
    }

    @Override
    public void decryptInto(int mode, byte[] key, ByteArraySpec spec) throws ImportException {
        String algorithm = transformation.substring(0, Math.max(transformation.indexOf('/'), 0));
        try {
            cipher.init(mode == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    new SecretKeySpec(key, algorithm.isEmpty() ? transformation : algorithm),
                    transformation.toUpperCase().contains("/GCM/") ? new GCMParameterSpec(128, spec.bytes)
                            : new IvParameterSpec(spec.bytes));
        } catch (GeneralSecurityException e) {
            throw new ImportException(e);
        }
        length = 0;
    }

    @Override
    public void setKey(int len, byte[] data) {
        cipher.updateAAD(data, 0, len);
    }

    @Override
    public byte[] encryptBlock(int len, byte[] block) {
        append(len, block);
        return new byte[0];
    }

    @Override
    public byte[] decryptBlock(int len, byte[] block) throws ImportException {
        append(len, block);
        try {
            return cipher.doFinal(buffer, 0, length);
        } catch (GeneralSecurityException e) {
            throw new ImportException(e);
        } finally {
            length = 0;
        }
    }

    @Override
    public void reset() {
        length = 0;
    }

    private void append(int len, byte[] block) {
        if (len > 0) {
            if (length + len > buffer.length) {
                buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, length + len));
            }
            System.arraycopy(block, 0, buffer, length, len);
            length += len;
        }
    }
}

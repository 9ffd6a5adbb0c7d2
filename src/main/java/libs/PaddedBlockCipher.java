package libs;

import javax.crypto.BadPaddingException;

/**
 * A block cipher (with its mode, such as BufferConfig's CBC) over whole messages with PKCS #7
 * padding: encrypting always adds 1 to blockSize bytes of the pad length, decrypting checks and
 * removes them.
 */
public final class PaddedBlockCipher {
    public final StreamCipher cipher;

    public PaddedBlockCipher(StreamCipher cipher) {
        this.cipher = cipher;
    }

    public String getAlgorithmName() {
        return cipher.getAlgorithmName();
    }

    /** The output length for len input bytes when encrypting. */
    public int getOutputSize(int len) {
        int blockSize = cipher.getBlockSize();
        return (len / blockSize + 1) * blockSize;
    }

    public byte[] doFinal(boolean forEncryption, Marker3 params, byte[] in, int off, int len) throws BadPaddingException {
        cipher.init(forEncryption, params);
        int blockSize = cipher.getBlockSize();
        byte[] data;
        if (forEncryption) {
            int pad = blockSize - len % blockSize;
            data = new byte[len + pad];
            System.arraycopy(in, off, data, 0, len);
            java.util.Arrays.fill(data, len, data.length, (byte) pad);
        } else {
            if (len == 0 || len % blockSize != 0) {
                throw new BadPaddingException("last block incomplete in decryption");
            }
            data = java.util.Arrays.copyOfRange(in, off, off + len);
        }
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i += blockSize) {
            cipher.processBlock(i, i, data, out);
        }
        if (forEncryption) {
            return out;
        }
        int pad = out[out.length - 1] & 0xff;
        boolean bad = pad < 1 || pad > blockSize;
        for (int i = 1; !bad && i <= pad; i++) {
            bad = (out[out.length - i] & 0xff) != pad;
        }
        if (bad) {
            throw new BadPaddingException("pad block corrupted");
        }
        return java.util.Arrays.copyOf(out, out.length - pad);
    }
}

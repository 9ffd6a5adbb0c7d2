package libs;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads gocryptfs file content from the start of block blockIndex on: the source is positioned
 * there, past the 18-byte file header, which is given separately. Each stored block is a nonce,
 * up to 4096 sealed bytes and a 16-byte tag, bound to its block number and the file ID (the
 * associated data); a block of zero bytes is a hole and reads as zeros.
 */
public final class RangeDecryptingStream extends InputStream {
    public final InputStream source;
    public final byte[] key;
    public final boolean siv;
    public final boolean xChaCha;
    public final int nonceSize;
    public final byte[] fileId;
    public long blockIndex;

    private final byte[] cipherBlock;
    private byte[] plain = new byte[0];
    private int plainPos;
    private boolean eof;

    public RangeDecryptingStream(InputStream source, byte[] masterKey, GocryptfsConfig config, byte[] fileHeader, long blockIndex) {
        this.source = source;
        this.xChaCha = config.xChaCha20Poly1305;
        this.siv = config.aesSiv;
        // An AES-SIV block is stored without a nonce, as EncryptingInputStream writes it.
        this.nonceSize = siv ? 0 : (xChaCha ? 24 : (config.gcmIv128 ? 16 : 12));
        String info = xChaCha ? "XChaCha20-Poly1305 file content encryption"
                : (siv ? "AES-SIV-512 file content encryption" : "AES-GCM file content encryption");
        this.key = config.deriveIfHkdf(info, masterKey, siv ? 64 : 32);
        this.fileId = java.util.Arrays.copyOfRange(fileHeader, 2, 18);
        this.blockIndex = blockIndex;
        this.cipherBlock = new byte[nonceSize + 4096 + 16];
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) == 1 ? one[0] & 0xFF : -1;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (plainPos >= plain.length && !nextBlock()) {
            return -1;
        }
        int n = Math.min(len, plain.length - plainPos);
        System.arraycopy(plain, plainPos, buf, off, n);
        plainPos += n;
        return n;
    }

    /** Reads and opens the next stored block; false at the end of the file. */
    private boolean nextBlock() throws IOException {
        if (eof) {
            return false;
        }
        int filled = 0;
        while (filled < cipherBlock.length) {
            int n = source.read(cipherBlock, filled, cipherBlock.length - filled);
            if (n < 0) {
                eof = true;
                break;
            }
            filled += n;
        }
        if (filled == 0) {
            return false;
        }
        if (filled <= nonceSize + 16) {
            throw new IOException("Truncated block " + blockIndex);
        }
        plain = open(java.util.Arrays.copyOf(cipherBlock, filled));
        plainPos = 0;
        blockIndex++;
        return true;
    }

    private byte[] open(byte[] block) throws IOException {
        boolean hole = true;
        for (byte b : block) {
            if (b != 0) {
                hole = false;
                break;
            }
        }
        if (hole) {
            return new byte[block.length - nonceSize - 16];
        }
        byte[] aad = new byte[24];
        long number = blockIndex;
        for (int i = 7; i >= 0; i--) {
            aad[i] = (byte) number;
            number >>>= 8;
        }
        System.arraycopy(fileId, 0, aad, 8, 16);
        try {
            if (siv) {
                return ImageCrypto.sivDecrypt(block, new byte[][]{aad}, key);
            }
            if (xChaCha) {
                return ChaChaCipher.open(key, java.util.Arrays.copyOf(block, nonceSize), aad, block, nonceSize, block.length - nonceSize);
            }
            Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
            gcm.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, block, 0, nonceSize));
            gcm.updateAAD(aad);
            return gcm.doFinal(block, nonceSize, block.length - nonceSize);
        } catch (GeneralSecurityException e) {
            throw new IOException("Block " + blockIndex + " failed authentication", e);
        }
    }

    @Override
    public void close() throws IOException {
        source.close();
    }
}

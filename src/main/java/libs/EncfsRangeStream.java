package libs;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads EncFS file content from the start of block blockIndex on: the source is positioned there,
 * past the 8-byte file IV header, which is given separately (with unique IVs). A whole block is
 * AES-CBC coded, a short last block stream coded, each with the IV for its number XOR the file IV;
 * the per-block MAC and random bytes at a block's start are dropped, and with holes allowed an
 * all-zero block reads as zeros.
 */
public final class EncfsRangeStream extends InputStream {
    public final EncFsConfig volume;
    public final InputStream source;
    public final long fileIv;
    public long blockIndex;

    private final byte[] block;
    private final int skip;
    private byte[] plain = new byte[0];
    private int plainPos;
    private boolean eof;

    public EncfsRangeStream(EncFsConfig volume, InputStream source, String path, byte[] header, long blockIndex) throws Exception {
        this.volume = volume;
        this.source = source;
        this.blockIndex = blockIndex;
        EncfsConfig config = volume.config;
        this.block = new byte[config.blockSize];
        this.skip = config.blockMACBytes + config.blockMACRandBytes;
        long iv = 0;
        if (config.uniqueIV) {
            byte[] h = header.clone();
            long external = 0;
            if (config.externalIVChaining) {
                long[] chain = IoUtils.encfsChain(volume, path);
                external = chain != null ? chain[0] : 0;
            }
            CipherHelper.streamCode(volume, false, h, 0, 8, external);
            for (int i = 0; i < 8; i++) {
                iv = (iv << 8) | (h[i] & 0xFF);
            }
        }
        this.fileIv = iv;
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
        while (plainPos >= plain.length) {
            if (!nextBlock()) {
                return -1;
            }
        }
        int n = Math.min(len, plain.length - plainPos);
        System.arraycopy(plain, plainPos, buf, off, n);
        plainPos += n;
        return n;
    }

    private boolean nextBlock() throws IOException {
        if (eof) {
            return false;
        }
        int filled = 0;
        while (filled < block.length) {
            int n = source.read(block, filled, block.length - filled);
            if (n < 0) {
                eof = true;
                break;
            }
            filled += n;
        }
        if (filled == 0) {
            return false;
        }
        boolean hole = volume.config.allowHoles;
        for (int i = 0; hole && i < filled; i++) {
            hole = block[i] == 0;
        }
        if (!hole) {
            try {
                if (filled == block.length) {
                    CipherHelper.blockCode(volume, false, block, 0, filled, blockIndex ^ fileIv);
                } else {
                    CipherHelper.streamCode(volume, false, block, 0, filled, blockIndex ^ fileIv);
                }
            } catch (java.security.GeneralSecurityException e) {
                throw new IOException("Block " + blockIndex + ": " + e.getMessage(), e);
            }
        }
        plain = java.util.Arrays.copyOfRange(block, Math.min(skip, filled), filled);
        plainPos = 0;
        blockIndex++;
        return true;
    }

    @Override
    public void close() throws IOException {
        source.close();
    }
}

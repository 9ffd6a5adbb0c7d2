/*
 * Encrypts everything written through it in blocks the size of buffer. Bytes collect in buffer
 * after a reserved area at its start. When the buffer fills, or on close, flushBlock puts random
 * tag bytes and a reversed MAC value into that area, encrypts the block with an IV built from the
 * file IV and the block number, and writes it to the wrapped stream. With unique IVs, an 8-byte
 * random header, from which the file IV is computed, goes out before the first block. Full blocks
 * and a shorter final block use different cipher routines.
 */
package libs;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public final class EncryptingOutputStream2 extends FilterOutputStream {
    /**
     * Shared by all instances for the header bytes and the random tag bytes of each block.
     */
    public static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Counts blocks already written; it is mixed into each block's IV and decides when the header
     * is written.
     */
    public int blockCount;
    /**
     * Holds one block: the first blockSize bytes are reserved for the MAC and tag, and data
     * follows.
     */
    public final byte[] buffer;
    /**
     * Next free index in buffer; after each flush it restarts at blockSize, never at 0.
     */
    public int fillPos;
    public final byte[] header;
    public final byte[] iv;
    public final int prefixLen;
    public final EncFsConfig params;
    /**
     * Holds prefixLen plus tagLen, the reserved bytes at the start of each block; the block length
     * itself is buffer.length.
     */
    public final int blockSize;
    public final EncfsConfig settings;
    public final int tagLen;

    public EncryptingOutputStream2(EncFsConfig encfsParams, OutputStream out, java.lang.String password) throws CipherException {
        super(out);
        this.params = encfsParams;
        this.settings = encfsParams.config;
        // For example, a block size of 1024 with 8 MAC bytes and no random bytes leaves 1016 data
        // bytes per block.
        int bufferSize = settings.blockSize;

        this.prefixLen = settings.blockMACBytes;
        this.tagLen = settings.blockMACRandBytes;
        this.blockSize = prefixLen + tagLen;
        this.fillPos = blockSize;
        byte[] tempIv;
        // With unique IVs, a random header is generated and the file IV is derived from it,
        // chained from the password when external chaining is on.
        if (settings.uniqueIV) {
            this.header = new byte[8];
            RANDOM.nextBytes(header);
            byte[] passwordKey = (settings.externalIVChaining ? StreamCrypto.chainIv(encfsParams, password) : new byte[8]);
            try {
                tempIv = StreamCrypto.computeFileIv(encfsParams, passwordKey, PathUtils.copyOfPrefix(8, header));
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
                tempIv = null;

            } catch (IllegalBlockSizeException e) {
                throw new CipherException(e);
            } catch (BadPaddingException e) {
                throw new CipherException(e);
            }
        } else {
            this.header = null;
            tempIv = new byte[8];

        }
        this.iv = tempIv;
        Cipher aesCipher = AesCipherCache.getCipher();
        try {
            IoUtils.initCipher(encfsParams, 1, aesCipher, tempIv);
        } catch (InvalidAlgorithmParameterException e) {
            throw new CipherException(e);
        }
        Cipher streamCipher = StreamCrypto.newStreamCipher();
        try {
            IoUtils.initCipher(encfsParams, 1, streamCipher, tempIv);
        } catch (InvalidAlgorithmParameterException e) {
            throw new CipherException(e);
        }

        this.buffer = new byte[bufferSize];
    }

    /**
     * Writes the buffer as one encrypted block; only close passes true to allow a block that is
     * not full, and a short buffer otherwise is an illegal state.
     */
    public final void flushBlock(boolean flushPartial) throws IOException {
        byte[] result = buffer;
        if (!flushPartial && fillPos != result.length) {
            ErrorThrower.throwIllegalState("Buffer not full");
            return;
        }
        // The header goes out only before the first block, since blockCount stays 0 only until the
        // first successful flush.
        if (blockCount == 0 && settings.uniqueIV) {
            out.write(header);
        }
        if (blockSize > 0) {
            // Tag bytes are placed right after the MAC area before the MAC is computed, so the MAC
            // covers them.
            if (tagLen > 0) {
                byte[] tag = new byte[tagLen];
                RANDOM.nextBytes(tag);
                java.lang.System.arraycopy(tag, 0, result, prefixLen, tagLen);
            }
            // The MAC covers positions prefixLen up to fillPos, meaning the tag and the data but
            // not the MAC area itself.
            byte[] copy = CipherHelper.mac64Bytes(params.mac, result, prefixLen, fillPos - prefixLen);
            // the block starts with the checksum bytes in reverse order
            for (int i = 0; i < prefixLen; i++) {
                // With prefixLen 8, result[0] gets copy[7] and result[7] gets copy[0]; prefixLen
                // must be at most 8 so that 7 − i stays in range.
                result[i] = copy[7 - i];
            }
        }
        try {
            // A full block goes through block encryption; a shorter final block goes through
            // stream encryption over fillPos bytes.
            if (fillPos == result.length) {
                boolean nonZero = true;
                // The block is scanned only when holes are allowed; otherwise nonZero stays true
                // and every full block is encrypted.
                if (settings.allowHoles) {
                    nonZero = false;
                    for (byte value : result) {
                        if (value != (byte) 0) {
                            nonZero = true;
                            break;
                        }
                    }
                }
                // an all-zero block is written as is
                if (nonZero) {
                    // The block IV is the block number XORed with the file IV read as a big-endian
                    // long; for example, block 2 flips bit 1 of the last IV byte.
                    byte[] blockIv = ByteBuffer.allocate(8).putLong(((long) blockCount) ^ FeatureFlags2.bytesToLong(iv)).array();
                    result = AesCipherCache.crypt(params, blockIv, result, 1);
                }
            } else {
                byte[] blockIv = ByteBuffer.allocate(8).putLong(((long) blockCount) ^ FeatureFlags2.bytesToLong(iv)).array();
                Cipher partialCipher = StreamCrypto.newStreamCipher();

                // Uses the MAC, key and IV from params together with this block's IV, and covers
                // only the first fillPos bytes.
                result = StreamCrypto.streamEncrypt(partialCipher, params.mac, params.key, params.iv, blockIv, result, fillPos);
            }
            out.write(result);

            // Reset only after a successful write; if an exception is thrown, fillPos and
            // blockCount keep their values.
            fillPos = blockSize;
            blockCount++;
        } catch (CryptoException e) {
            throw new IOException(e);
        } catch (IllegalBlockSizeException e) {
            throw new IOException(e);
        } catch (BadPaddingException e) {
            throw new IOException(e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new IOException(e);
        }
    }

    @Override
    public final void close() throws IOException {
        try {
            // Flushes whatever is buffered, even just the reserved area, so closing an empty
            // stream still writes a header (with unique IVs) and one short block; the wrapped
            // stream is closed even if this throws.
            flushBlock(true);
        } finally {
            super.close();
        }
    }

    @Override
    public final synchronized void write(byte[] data, int offset, int length) throws IOException {
        // Fast path: copies the data when it fits in the rest of the block, and flushes exactly
        // when the block becomes full.
        if (fillPos + length <= buffer.length) {
            java.lang.System.arraycopy(data, offset, buffer, fillPos, length);
            fillPos += length;
            if (fillPos == buffer.length) {
                flushBlock(false);
                return;
            }
            return;
        }
        int bytesInputted = offset;
        int remaining = length;
        // Otherwise the data is split into chunks that each fill the current block at most; for
        // example, with 100 bytes free, 1016 per block and a length of 250, the chunks are 100 and
        // 150.
        while (remaining > 0) {
            int space = Math.min(remaining, buffer.length - fillPos);


            // This call always takes the fast path, because space never exceeds the free room;
            // Java monitors are reentrant, so entering the synchronized method again does not
            // block.
            write(data, bytesInputted, space);
            remaining -= space;

            bytesInputted += space;
        }
    }


    @Override
    public final synchronized void write(int oneByte) throws IOException {
        byte[] buf = buffer;
        int i = fillPos;
        // The byte is stored before the full check, so the block is flushed as soon as its last
        // slot is used and fillPos never stays at buffer.length.
        fillPos = i + 1;
        buf[i] = (byte) oneByte;
        if (fillPos == buffer.length) {
            flushBlock(false);
        }
    }
}

/*
 * Encrypts a byte stream into a header followed by separately sealed blocks of up to 4096
 * plaintext bytes. The constructor picks the mode from the config (XChaCha20-Poly1305, AES-SIV, or
 * AES-GCM through the native AEAD or the AesEngine), gets the content key and writes an 18-byte
 * header that holds a random 16-byte file id. The write methods collect input in `plainBuffer` and
 * pass each full block to `encryptBlock`. `close` seals the remaining partial block, closes the
 * underlying stream and zeroes the key and buffers. Each block is authenticated with `ivBlock`,
 * which holds the block number and the file id.
 */
package libs;

import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Stream encryptor for file content.
 *
 * Wraps any OutputStream, writes a file header and encrypts the data in
 * blocks of 4096 bytes.
 *
 * <pre>
 *   try (var out = new EncryptingOutputStream(
 *       Files.newOutputStream(path), masterKey, config)) {
 *       out.write(data);
 *   }  // flushes, writes final block, clears keys
 * </pre>
 */
public final class EncryptingOutputStream extends OutputStream {
    public final OutputStream out;

    public final byte[] contentKey;

    public final boolean useXChaCha;

    public final boolean useSiv;

    public final int ivLength;

    public final CipherEngine ctrCipher;

    public final AesKey aesKey;

    public final byte[] plainBuffer;

    public final byte[] outBuffer;

    /**
     * Pool of random bytes from which each block's nonce is taken; it is refilled when too few
     * bytes remain.
     */
    public final byte[] randomPool = new byte[32768];

    public final byte[] nonce;

    /**
     * Bytes 0 to 7 hold the big-endian block number and bytes 8 to 23 hold the file id; the array
     * is passed as associated data for every block.
     */
    public final byte[] ivBlock;

    /**
     * Starts equal to the pool length, so the first non-SIV block refills the pool before using
     * it.
     */
    public int poolOffset = 32768;

    public int bufferedCount;

    public long blockCounter;

    public boolean closed;

    public final SecureRandom random;



    public EncryptingOutputStream(final OutputStream out, final byte[] masterKey, final GocryptfsConfig config) throws IOException {
        this.useXChaCha = config.xChaCha20Poly1305;
        this.useSiv = config.aesSiv;
        // The nonce length is 24 for XChaCha and 16 for SIV; GCM uses 16 when gcmIv128 is set and
        // 12 otherwise.
        this.ivLength = this.useXChaCha ? 24 : (this.useSiv ? 16 : (config.gcmIv128 ? 16 : 12));

        final java.lang.String info = this.useXChaCha ? "XChaCha20-Poly1305 file content encryption" : (this.useSiv ? "AES-SIV-512 file content encryption" : "AES-GCM file content encryption");
        // AES-SIV takes a 64-byte key; the other modes take 32 bytes.
        final int keyLen = this.useSiv ? 64 : 32;
        this.contentKey = config.deriveIfHkdf(info, masterKey, keyLen);

        this.random = new SecureRandom();
        this.out = out;
        this.plainBuffer = new byte[4096];
        this.nonce = new byte[this.ivLength];
        this.ivBlock = new byte[24];
        // IV, a full block and the 16-byte tag
        this.outBuffer = new byte[this.ivLength + 4112];
        this.bufferedCount = 0;
        this.blockCounter = 0;
        this.closed = false;

        // Without XChaCha and without the native AEAD, GCM runs on the AES engine (AesEngine),
        // which needs its own key object.
        if (!this.useXChaCha && !NativeCrypto.aeadAvailable) {
            // Only this GCM path uses `ctrCipher` and `aesKey`; on the other paths they stay null
            // and `encryptBlock` never touches them.
            this.ctrCipher = new CipherEngine(new AesEngine(), null);
            this.aesKey = new AesKey(this.contentKey);
        }

        else {
            this.ctrCipher = null;
            this.aesKey = null;
        }

        // Header: two leading bytes and a random file id, which also goes
        // into the associated data of every block
        final byte[] fileId = new byte[18];
        // Byte 0 stays zero and byte 1 is 2; the 16 random bytes follow at offset 2.
        fileId[1] = 2;
        final byte[] id = new byte[16];
        this.random.nextBytes(id);
        java.lang.System.arraycopy(id, 0, fileId, 2, 16);
        // The file id is placed in `ivBlock` once; only bytes 0 to 7 change from block to block.
        java.lang.System.arraycopy(id, 0, this.ivBlock, 8, 16);

        out.write(fileId);
    }

    // ================================================================
    // write
    // ================================================================

    @Override
    public final void write(final int b) throws IOException {
        // A full buffer is sealed only when the next byte arrives, so input that ends exactly on a
        // block boundary keeps its last block until `close`.
        if (this.bufferedCount == 4096) {
            this.encryptBlock(0, 4096, this.plainBuffer);
        }

        this.plainBuffer[this.bufferedCount++] = (byte) b;
    }


    @Override
    public final void write(final byte[] data, int offset, int length) throws IOException {
        if (this.closed) {
            ErrorThrower.throwIoMessage("Stream closed");
            return;
        }

        // A partial buffer is topped up first, so block boundaries stay at multiples of 4096 bytes
        // of total input. For example, with 1000 bytes buffered and length 10000, 3096 bytes
        // complete a block, one 4096-byte block is encrypted straight from `data`, and 2808 bytes
        // are buffered.
        if (this.bufferedCount > 0) {
            final int needed = 4096 - this.bufferedCount;
            final int copy = Math.min(needed, length);

            java.lang.System.arraycopy(data, offset, this.plainBuffer, this.bufferedCount, copy);

            this.bufferedCount += copy;
            offset += copy;
            length -= copy;

            if (this.bufferedCount == 4096) {
                this.encryptBlock(0, 4096, this.plainBuffer);
            }
        }


        // Whole blocks are encrypted straight from the caller's array without being copied into
        // `plainBuffer`.
        while (length >= 4096) {
            this.encryptBlock(offset, 4096, data);
            offset += 4096;
            length -= 4096;
        }

        if (length > 0) {
            java.lang.System.arraycopy(data, offset, this.plainBuffer, 0, length);
            // `length` is above zero here only when the buffer is empty: a top-up that did not
            // fill the buffer already used up all of `length`.
            this.bufferedCount = length;
        }
    }

    // ================================================================
    // flush / close
    // ================================================================

    @Override
    public final void flush() throws IOException {
        this.out.flush();
    }


    /**
     * Flushes remaining plaintext as the last partial block,
     * writes it to the underlying stream, and clears all keys.
     */
    @Override
    public final void close() throws IOException {
        // A second `close` call does nothing.
        if (this.closed) {
            return;
        }

        this.closed = true;

        try {
            // An empty buffer writes no final block, so empty input produces only the header.
            if (this.bufferedCount > 0) {
                this.encryptBlock(0, this.bufferedCount, this.plainBuffer);
            }

            this.out.flush();
        }

        finally {
            // The underlying stream is closed and the key and buffers are zeroed even if sealing
            // or flushing throws.
            this.out.close();

            Arrays.fill(this.contentKey, (byte) 0);
            Arrays.fill(this.plainBuffer, (byte) 0);
            Arrays.fill(this.outBuffer, (byte) 0);
        }
    }

    // ================================================================
    // Internal
    // ================================================================

    public final void encryptBlock(final int srcOffset, final int srcLen, final byte[] src) throws IOException {
        try {
            // The block number goes into `ivBlock` in big-endian order; block 258, for example,
            // sets bytes 6 and 7 to 1 and 2.
            this.ivBlock[0] = (byte) (this.blockCounter >>> 56);
            this.ivBlock[1] = (byte) (this.blockCounter >>> 48);
            this.ivBlock[2] = (byte) (this.blockCounter >>> 40);
            this.ivBlock[3] = (byte) (this.blockCounter >>> 32);
            this.ivBlock[4] = (byte) (this.blockCounter >>> 24);
            this.ivBlock[5] = (byte) (this.blockCounter >>> 16);
            this.ivBlock[6] = (byte) (this.blockCounter >>> 8);
            this.ivBlock[7] = (byte) this.blockCounter;

            if (this.useSiv) {
                final byte[] blockSlice = java.util.Arrays.copyOfRange(src, srcOffset, srcOffset + srcLen);
                // The SIV path draws no random nonce; its result is written exactly as returned.
                final byte[] result = ImageCrypto.sivEncrypt(blockSlice, new byte[][] {this.ivBlock}, this.contentKey);

                java.lang.System.arraycopy(result, 0, this.outBuffer, 0, result.length);

                this.out.write(this.outBuffer, 0, result.length);
            }

            else {
                // The pool is refilled once fewer than `ivLength` bytes remain; with 12-byte
                // nonces that gives 2730 nonces per refill.
                if (this.poolOffset + this.ivLength > this.randomPool.length) {
                    this.random.nextBytes(this.randomPool);
                    this.poolOffset = 0;
                }

                // The same random bytes become both the block's output prefix and the nonce given
                // to the cipher.
                java.lang.System.arraycopy(this.randomPool, this.poolOffset, this.outBuffer, 0, this.ivLength);
                java.lang.System.arraycopy(this.randomPool, this.poolOffset, this.nonce, 0, this.ivLength);

                this.poolOffset += this.ivLength;

                final int ciphertextLen;

                if (this.useXChaCha) {
                    ChaChaCipher.seal(this.contentKey, this.nonce, this.ivBlock,
                            src, srcOffset, srcLen, this.outBuffer, this.ivLength);
                    // The ciphertext and its 16-byte tag are written right after the nonce.
                    ciphertextLen = srcLen + 16;
                }

                else if (NativeCrypto.aeadAvailable) {
                    ciphertextLen = NativeCrypto.aeadSeal(
                            NativeCrypto.aesGcm256Id,
                            this.contentKey, 16, this.outBuffer, this.ivLength,
                            this.nonce, src, srcOffset, srcLen, this.ivBlock);
                }

                else {
                    // GCM is set up with a 128-bit tag and `ivBlock` as associated data.
                    this.ctrCipher.init(true, new GcmParameters(this.aesKey, 128, this.nonce, this.ivBlock));
                    final int processed = this.ctrCipher.processBytes(srcOffset, srcLen, this.ivLength,
                            src, this.outBuffer);
                    // `doFinal` appends the tag after the processed bytes, and its length is added
                    // to the total.
                    ciphertextLen = processed + this.ctrCipher.doFinal(this.ivLength + processed, this.outBuffer);
                }

                this.out.write(this.outBuffer, 0, this.ivLength + ciphertextLen);
            }

            // The counter advances only after the block has been written, so a failed block leaves
            // the counter and `bufferedCount` unchanged.
            this.blockCounter++;
        }

        catch (final Exception e) {
            throw new IOException("Encryption failed at block " + this.blockCounter, e);
        }

        this.bufferedCount = 0;
    }
}

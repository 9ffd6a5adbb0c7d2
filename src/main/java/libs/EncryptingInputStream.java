/*
 * Encrypts a plaintext stream as it is read. The first fill emits an 18-byte header of two fixed
 * bytes and a random 16-byte salt. Each later fill reads up to 4096 plaintext bytes and seals them
 * as one block with AES-SIV, XChaCha20-Poly1305, native AES-GCM or a software AES-GCM engine,
 * chosen once from the config. Each block's associated data is its big-endian block number
 * followed by the salt. Both read methods drain outBuffer and call fill when it is empty, and
 * close zeroes the key and the buffers.
 */
package libs;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class EncryptingInputStream extends InputStream {

    public final InputStream input;
    public final byte[] key;
    public final boolean xChaCha;
    public final boolean siv;
    public final int nonceSize;
    public final byte[] salt;

    public final SecureRandom random;
    public final byte[] plainBuffer;
    public final byte[] outBuffer;
    public final byte[] nonce;
    /**
     * Holds 24 bytes of associated data: bytes 0-7 carry the current block number and bytes 8-23
     * the salt, copied once in the constructor.
     */
    public final byte[] counterBlock;

    public long counter;
    public boolean headerSent;
    public boolean eof;
    public boolean closed;

    public int outLength;
    public int outPosition;

    public final byte[] randomPool = new byte[32768];
    /**
     * Starting the offset at the pool length makes the first nonce request refill the pool before
     * any bytes are taken.
     */
    public int poolOffset = 32768;

    public final CipherEngine engine;
    public final AesKey keyHelper;

    public EncryptingInputStream(InputStream input, byte[] key, GocryptfsConfig gocryptfsConfig) {
        this.input = input;
        this.xChaCha = gocryptfsConfig.xChaCha20Poly1305;
        this.siv = gocryptfsConfig.aesSiv;
        this.nonceSize = xChaCha ? 24 : ((siv || gocryptfsConfig.gcmIv128) ? 16 : 12);

        final String info = xChaCha ? "XChaCha20-Poly1305 file content encryption"
                : (siv ? "AES-SIV-512 file content encryption" : "AES-GCM file content encryption");
        final int keyLen = siv ? 64 : 32;
        // When the config enables HKDF, a key of keyLen bytes is derived and bound to the chosen
        // cipher by the info string.
        this.key = gocryptfsConfig.deriveIfHkdf(info, key, keyLen);

        this.random = new SecureRandom();
        this.plainBuffer = new byte[4096];
        this.nonce = new byte[nonceSize];
        this.counterBlock = new byte[24];
        // The 4112 bytes after the nonce cover 4096 plaintext bytes plus a 16-byte tag, and SIV
        // output is also copied in here from offset 0.
        this.outBuffer = new byte[nonceSize + 4112];

        this.outLength = 0;
        this.outPosition = 0;
        this.counter = 0;
        this.eof = false;
        this.closed = false;
        this.headerSent = false;

        // Software GCM pipeline, only needed without XChaCha20-Poly1305 and without native AEAD
        if (!this.xChaCha) {
            // When native AEAD is available, the software engine is not built and encryptChunk
            // takes the native branch instead.
            if (NativeCrypto.aeadAvailable) {
                this.engine = null;
                this.keyHelper = null;
            } else {
                this.engine = new CipherEngine(new AesEngine(), null);
                this.keyHelper = new AesKey(this.key);
            }
        } else {
            this.engine = null;
            this.keyHelper = null;
        }

        this.salt = new byte[16];
        random.nextBytes(this.salt);
        // Placing the salt after the 8-byte block number makes the associated data of every block
        // also carry this stream's salt.
        java.lang.System.arraycopy(this.salt, 0, this.counterBlock, 8, 16);
    }

    @Override
    public int read() throws IOException {
        // fill resets outPosition to 0 and returns either 18 or the sealed block length, both
        // positive, or -1 at end of stream.
        if (outPosition < outLength || fill() > 0) {
            return outBuffer[outPosition++] & 0xFF;
        }
        return -1;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        if (closed) {
            ErrorThrower.throwIoMessage("Stream closed");
            return 0;
        }
        if (len == 0) return 0;
        int total = 0;
        int remaining = len;
        // The loop crosses block boundaries, so one call can return bytes from several blocks, and
        // a partly consumed block stays in outBuffer for the next call.
        while (remaining > 0 && (outPosition < outLength || fill() > 0)) {
            int n = Math.min(outLength - outPosition, remaining);
            java.lang.System.arraycopy(outBuffer, outPosition, buf, off, n);
            outPosition += n;
            off += n;
            remaining -= n;
            total += n;
        }
        // Returns -1 only when nothing was copied, which signals end of stream to the caller.
        return total != 0 ? total : -1;
    }

    @Override
    public int available() {
        // Counts only bytes already encrypted and never reads more from the source.
        return outLength - outPosition;
    }

    @Override
    public void close() throws IOException {
        if (closed) return;
        closed = true;
        input.close();
        Arrays.fill(key, (byte) 0);
        Arrays.fill(plainBuffer, (byte) 0);
        Arrays.fill(outBuffer, (byte) 0);
    }

    public int fill() throws IOException {
        // Once the source is exhausted, eof stops later calls from reading it again.
        if (eof) return -1;

        // Write header (emitted once)
        if (!headerSent) {
            outBuffer[0] = 0;
            outBuffer[1] = 2;
            java.lang.System.arraycopy(salt, 0, outBuffer, 2, 16);
            outLength = 18;
            outPosition = 0;
            headerSent = true;
            return 18;
        }

        // Fill the plaintext block
        int plainRead = 0;
        // Keeps reading until the 4096-byte block is full or the source ends, so short reads still
        // produce full-size blocks and only the last block can be shorter.
        while (plainRead < plainBuffer.length) {
            int n = input.read(plainBuffer, plainRead, plainBuffer.length - plainRead);
            if (n < 0) break;
            plainRead += n;
        }
        // An empty source therefore yields only the 18-byte header.
        if (plainRead <= 0) {
            eof = true;
            return -1;
        }

        try {
            encryptChunk(plainRead, plainBuffer);
            outPosition = 0;
            return outLength;
        } catch (Exception e) {
            throw new IOException("Encryption failed", e);
        }
    }

    public void encryptChunk(int plainLen, byte[] plainData) throws IllegalAccessException, InvocationTargetException, java.security.GeneralSecurityException, WrappedIoException2 {
        // Build block number AAD (8 bytes, big-endian)
        long blockNum = counter;
        // For example, block 1 leaves bytes 0-6 at zero and sets byte 7 to 1.
        counterBlock[0] = (byte) (blockNum >>> 56);
        counterBlock[1] = (byte) (blockNum >>> 48);
        counterBlock[2] = (byte) (blockNum >>> 40);
        counterBlock[3] = (byte) (blockNum >>> 32);
        counterBlock[4] = (byte) (blockNum >>> 24);
        counterBlock[5] = (byte) (blockNum >>> 16);
        counterBlock[6] = (byte) (blockNum >>> 8);
        counterBlock[7] = (byte) blockNum;

        if (siv) {
            // AES-SIV
            byte[] plainSlice = plainLen == plainData.length ? plainData : Arrays.copyOf(plainData, plainLen);
            byte[] sivAad = counterBlock;
            byte[] sealed = ImageCrypto.sivEncrypt(plainSlice, new byte[][]{sivAad}, key);
            java.lang.System.arraycopy(sealed, 0, outBuffer, 0, sealed.length);
            int finalLen = sealed.length;
            outLength = finalLen;
        } else {
            // Take the nonce from the random pool, refilling it when exhausted
            if (poolOffset + nonceSize > randomPool.length) {
                random.nextBytes(randomPool);
                poolOffset = 0;
            }
            // Each nonce is written both to the start of the output block and to nonce, which the
            // cipher calls read.
            java.lang.System.arraycopy(randomPool, poolOffset, outBuffer, 0, nonceSize);
            java.lang.System.arraycopy(randomPool, poolOffset, nonce, 0, nonceSize);
            poolOffset += nonceSize;

            if (xChaCha) {
                // XChaCha20 + Poly1305
                ChaChaCipher.seal(key, nonce, counterBlock, plainData, 0, plainLen, outBuffer, nonceSize);
                // The output is the nonce, then ciphertext as long as the plaintext, then a
                // 16-byte tag.
                outLength = nonceSize + plainLen + 16;
            } else if (NativeCrypto.aeadAvailable) {
                int ctLen = NativeCrypto.aeadSeal(NativeCrypto.aesGcm256Id, key, 16, outBuffer, nonceSize, nonce, plainData, 0, plainLen, counterBlock);
                outLength = nonceSize + ctLen;
            } else {
                GcmParameters gcmParams = new GcmParameters(keyHelper, 128, nonce, counterBlock);
                engine.init(true, gcmParams);
                int ctLen = engine.processBytes(0, plainLen, nonceSize, plainData, outBuffer);
                int finalLen = engine.doFinal(nonceSize + ctLen, outBuffer);
                // The bytes written by doFinal are placed after the ctLen bytes of ciphertext, so
                // the block length is the sum of all three parts.
                outLength = finalLen + ctLen + nonceSize;
            }
        }
        // The counter is incremented only after a successful seal, so block numbers in the
        // associated data run 0, 1, 2 without gaps.
        counter++;
    }
}

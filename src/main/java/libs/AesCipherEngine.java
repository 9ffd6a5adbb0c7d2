/*
 * Buffers authenticated-encryption input across calls and then runs one AES-CCM or AES-GCM seal or
 * open over all of it. decryptInto stores the mode, key and nonce spec and empties both buffers.
 * After that, setKey appends bytes used as associated data, and encryptBlock appends message bytes
 * but returns nothing yet. decryptBlock appends the last bytes and performs the whole operation.
 * Mode 1 seals and returns 16 bytes more than was buffered; any other mode opens and returns 16
 * bytes fewer. Kind 0 uses the MixBox CCM routine; other kinds use GCM through NativeCrypto when
 * it applies, and otherwise through MixBox.
 */
package libs;

import com.fenbemex.libs.MixBox;

import java.lang.System;
import java.util.Arrays;

public final class AesCipherEngine implements KeyedCipher {
    /**
     * Chooses the algorithm in decryptBlock: 0 means CCM and any other value means GCM.
     */
    public final byte kind;

    /**
     * Set by decryptInto; 1 seals, and any other value opens.
     */
    public int mode;

    public byte[] key;

    /**
     * Holds the nonce; decryptBlock clones its bytes, and a null spec makes the operation fail.
     */
    public ByteArraySpec params;

    /**
     * Associated data appended by setKey; only the first inputLength bytes are valid.
     */
    public byte[] inputBuffer;

    public int inputLength;

    /**
     * Message or ciphertext appended by encryptBlock and decryptBlock; only the first outputLength
     * bytes are valid.
     */
    public byte[] outputBuffer;

    public int outputLength;

    /**
     * Both kinds start with a 64-byte associated-data buffer and a 128 KiB message buffer, and
     * each buffer grows on demand.
     */
    public AesCipherEngine(byte b) {
        this.kind = b;
        switch (b) {
            case 1:
                this.inputBuffer = new byte[64];
                this.outputBuffer = new byte[131072];
                break;
            default:
                this.inputBuffer = new byte[64];
                this.outputBuffer = new byte[131072];
                break;
        }
    }

    /**
     * Appends the first i bytes of data to the associated data; a zero or negative count adds
     * nothing. The buffer grows to the larger of twice its size and the needed size, e.g. a
     * 64-byte buffer holding 60 bytes plus 10 more grows to 128.
     */
    @Override // libs.KeyedCipher
    public final void setKey(int i, byte[] data) {
        byte[] target;
        switch (this.kind) {
        }
        if (i > 0) {
            byte[] buffer = this.inputBuffer;
            int offset = this.inputLength;
            int required = offset + i;
            if (required > buffer.length) {
                target = Arrays.copyOf(buffer, Math.max(buffer.length * 2, required));
                this.inputBuffer = target;
            } else {
                target = buffer;
            }
            System.arraycopy(data, 0, target, offset, i);
            this.inputLength += i;
        }
    }

    /**
     * Appends the first i bytes of data to the message buffer and always returns an empty array;
     * the sealed or opened result comes only from decryptBlock. Growth follows setKey, e.g. 131000
     * buffered bytes plus 200 more need 131200, so the buffer becomes 262144.
     */
    @Override // libs.KeyedCipher
    public final byte[] encryptBlock(int i, byte[] data) {
        byte[] target;
        switch (this.kind) {
        }
        if (i > 0) {
            byte[] buffer = this.outputBuffer;
            int offset = this.outputLength;
            int required = offset + i;
            if (required > buffer.length) {
                target = Arrays.copyOf(buffer, Math.max(buffer.length * 2, required));
                this.outputBuffer = target;
            } else {
                target = buffer;
            }
            System.arraycopy(data, 0, target, offset, i);
            this.outputLength += i;
        }
        return new byte[0];
    }

    /**
     * Appends the final i bytes, then seals or opens everything buffered since the last reset,
     * using the stored key, a copy of the nonce and the associated data.
     */
    @Override // libs.KeyedCipher
    public final byte[] decryptBlock(int i, byte[] data) throws ImportException {
        try {
            if (i > 0) {
                byte[] buffer = this.outputBuffer;
                int offset = this.outputLength;
                byte[] target = buffer;
                int required = offset + i;
                if (required > buffer.length) {
                    target = Arrays.copyOf(buffer, Math.max(buffer.length * 2, required));
                    this.outputBuffer = target;
                }
                System.arraycopy(data, 0, target, offset, i);
                this.outputLength += i;
            }
            ByteArraySpec byteArraySpec = this.params;
            byteArraySpec.getClass();
            // The native call gets its own copy of the nonce, so the spec's array is not shared
            // with it.
            byte[] nonce = (byte[]) byteArraySpec.bytes.clone();
            // Empty associated data is passed as null; otherwise it is passed as a copy trimmed to
            // inputLength, or as the buffer itself when the buffer is exactly full.
            byte[] aad = null;
            int aadLength = this.inputLength;
            if (aadLength != 0) {
                byte[] input = this.inputBuffer;
                if (aadLength != input.length) {
                    input = Arrays.copyOf(input, aadLength);
                }
                aad = input;
            }
            int currentMode = this.mode;
            int length = this.outputLength;
            byte[] keyBytes = this.key;
            switch (this.kind) {
                case 0: {
                    if (currentMode != 1) {
                        // Opening yields the buffered length minus the 16-byte tag, e.g. 100 bytes
                        // give 84; fewer than 16 bytes are rejected before any native call.
                        int plainLength = length - 16;
                        if (plainLength < 0) {
                            throw new ImportException("Ciphertext too short for tag");
                        }
                        byte[] plain = new byte[plainLength];
                        int ccm = MixBox.smbAesCcm(false, keyBytes, nonce, aad, this.outputBuffer, 0, plainLength, plain, 0, 16);
                        if (ccm < 0) {
                            throw new ImportException("Native AES-CCM decrypt failed: " + ccm);
                        }
                        return plain;
                    }
                    // Sealing returns the message plus a 16-byte tag, e.g. 100 bytes give 116; a
                    // negative native result becomes an ImportException.
                    byte[] sealed = new byte[length + 16];
                    int ccmResult = MixBox.smbAesCcm(true, keyBytes, nonce, aad, this.outputBuffer, 0, length, sealed, 0, 16);
                    if (ccmResult < 0) {
                        throw new ImportException("Native AES-CCM encrypt failed: " + ccmResult);
                    }
                    return sealed;
                }
                default: {
                    // Conscrypt handles 128- and 256-bit keys when it is available.
                    if (NativeCrypto.aesGcmAvailable && (keyBytes.length == 16 || keyBytes.length == 32)) {
                        // The context id is chosen by key size: a 16-byte key uses the 128-bit id
                        // and a 32-byte key the 256-bit id; other sizes fall through to MixBox
                        // below.
                        long context = keyBytes.length == 16 ? NativeCrypto.aesGcm128Id : NativeCrypto.aesGcm256Id;
                        if (currentMode == 1) {
                            byte[] sealedGcm = new byte[length + 16];
                            int sealResult = NativeCrypto.aeadSeal(context, keyBytes, 16, sealedGcm, 0, nonce, this.outputBuffer, 0, length, aad);
                            if (sealResult < 0) {
                                throw new ImportException("Conscrypt AES-GCM seal failed: " + sealResult);
                            }
                            return sealedGcm;
                        }
                        int openLength = length - 16;
                        if (openLength < 0) {
                            throw new ImportException("Ciphertext too short for tag");
                        }
                        byte[] opened = new byte[openLength];
                        int openResult = NativeCrypto.aeadOpen(context, keyBytes, 16, opened, 0, nonce, this.outputBuffer, 0, length, aad);
                        if (openResult < 0) {
                            throw new ImportException("Conscrypt AES-GCM open failed: " + openResult);
                        }
                        return opened;
                    }
                    // This MixBox path is used when native GCM is unavailable or the key is
                    // neither 16 nor 32 bytes long.
                    if (currentMode == 1) {
                        byte[] sealedGcm = new byte[length + 16];
                        int gcm = MixBox.smbAesGcm(true, this.key, nonce, aad, this.outputBuffer, 0, length, sealedGcm, 0, 16);
                        if (gcm < 0) {
                            throw new ImportException("Native AES-GCM encrypt failed: " + gcm);
                        }
                        return sealedGcm;
                    }
                    int plainGcmLength = length - 16;
                    if (plainGcmLength < 0) {
                        throw new ImportException("Ciphertext too short for tag");
                    }
                    byte[] plainGcm = new byte[plainGcmLength];
                    int gcmResult = MixBox.smbAesGcm(false, this.key, nonce, aad, this.outputBuffer, 0, plainGcmLength, plainGcm, 0, 16);
                    if (gcmResult < 0) {
                        throw new ImportException("Native AES-GCM decrypt failed: " + gcmResult);
                    }
                    return plainGcm;
                }
            }
        } catch (Exception e) {
            // ImportException passes through unchanged; any other exception, such as a
            // NullPointerException from a missing spec, is wrapped in one.
            if (e instanceof ImportException) {
                throw ((ImportException) e);
            }
            throw new ImportException(e);
        } finally {
            // Both buffers are emptied even on failure, so the next operation starts from empty
            // buffers; the key, mode and spec are kept.
            reset();
        }
    }

    /**
     * Stores the mode, key and nonce spec and empties both buffers. Call it before appending,
     * because decryptBlock needs the key and the spec.
     */
    @Override // libs.KeyedCipher
    public final void decryptInto(int i, byte[] keyBytes, ByteArraySpec byteArraySpec) {
        switch (this.kind) {
        }
        this.mode = i;
        this.key = keyBytes;
        this.params = byteArraySpec;
        reset();
    }

    /**
     * Sets both lengths to zero without shrinking or wiping the buffers, so later appends
     * overwrite from the start.
     */
    @Override // libs.KeyedCipher
    public final void reset() {
        switch (this.kind) {
        }
        this.inputLength = 0;
        this.outputLength = 0;
    }
}

/*
 * Opens an encrypted volume in one of two ways: from a password, or from a master key that was
 * unwrapped earlier. With a password, scrypt using the header's parameters, plus an optional HKDF
 * step, yields a key that decrypts the stored key blob with AES-GCM. A native routine is tried
 * first, with a Java engine as the fallback. The master key and the parsed header feed a
 * NameTransform. decryptPath uses it to turn a path into encrypted segments one directory at a
 * time. close zeroes the master key, so any later use of the volume sees an all-zero key.
 */
package libs;

import java.io.Closeable;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * A gocryptfs volume opened with its master key; maps plaintext paths to
 * their encrypted form.
 */
public final class EncryptedVolume implements Closeable {

    public final ConfigFileSource config;
    public final GocryptfsConfig header;
    public final byte[] masterKey;
    public final NameTransform nameTransform;
    public boolean closed;

    /**
     * Open a volume: derive the key encryption key from the password and
     * unwrap the master key with AES-GCM.
     */
    public EncryptedVolume(ConfigFileSource config, char[] password)
            throws Exception {
        this.config = config;
        this.header = new GocryptfsConfig(config);
        // The password chars become UTF-8 bytes, which are the scrypt input.
        byte[] passBytes = new String(password).getBytes(Charsets2.UTF_8);
        byte[] scryptKey = ColorMath.scrypt(passBytes, header.salt,
                header.scryptN, header.scryptR,
                header.scryptP, header.keyLen);
        byte[] keyEncryptKey = null;
        try {
            // When the header's hkdf flag is set, a 32-byte key is derived with an empty salt and
            // a fixed info string. Otherwise a separate copy is taken, so the finally block can
            // zero each array on its own.
            keyEncryptKey = header.hkdf
                    ? GocryptfsConfig.hkdfSha256(scryptKey, 32,
                            new byte[0],
                            "AES-GCM file content encryption"
                                    .getBytes(Charsets2.US_ASCII))
                    : scryptKey.clone();
            // Unwrap the master key with AES-256-GCM: blob = nonce(16) + ct+tag.
            byte[] blob = header.encryptedKey;
            // The blob must exceed the 16-byte nonce plus the 16-byte tag. For example, a 64-byte
            // blob leaves 48 bytes of ciphertext and tag, and unwraps to a 32-byte key.
            if (blob.length <= 32) {
                throw new IllegalArgumentException("EncryptedKey blob too short");
            }
            byte[] iv = java.util.Arrays.copyOfRange(blob, 0, 16);
            byte[] ctTag = java.util.Arrays.copyOfRange(blob, 16, blob.length);
            byte[] plain = null;
            if (NativeCrypto.aesGcmAvailable) {
                try {
                    // The native output buffer is sized to the ciphertext alone, which is the
                    // input minus its 16-byte tag.
                    byte[] ct = new byte[ctTag.length - 16];
                    NativeCrypto.aeadOpen(
                            NativeCrypto.aesGcm256Id, keyEncryptKey, 16, ct, 0, iv,
                            ctTag, 0, ctTag.length, new byte[8]);
                    plain = ct;
                } catch (Throwable ignored) {
                    plain = null; // fall back to the Java implementation
                }
            }
            if (plain == null) {
                // The Java path uses a 128-bit tag with the same nonce and extra bytes as the
                // native call. Any exception here propagates out of the constructor, so no volume
                // is built.
                CipherEngine gcm = new CipherEngine(new AesEngine(), null);
                gcm.init(false, new GcmParameters(
                        new AesKey(0, keyEncryptKey.length, keyEncryptKey),
                        128, iv, new byte[8]));
                // The output size comes from the engine. processBlock handles the body, and
                // doFinal writes the rest after outLen.
                byte[] out = new byte[gcm.getOutputSize(ctTag.length)];
                int outLen = gcm.processBlock(0, ctTag.length, 0, ctTag, out);
                gcm.doFinal(outLen, out);
                plain = out;
            }
            this.masterKey = plain;
        } finally {
            // The scrypt output and the derived key are zeroed whether unwrapping succeeded or
            // threw. The master key is kept.
            if (scryptKey != null) {
                java.util.Arrays.fill(scryptKey, (byte) 0);
            }
            if (keyEncryptKey != null) {
                java.util.Arrays.fill(keyEncryptKey, (byte) 0);
            }
        }
        // Built only after masterKey is assigned, because the name transform needs the unwrapped
        // key.
        this.nameTransform = new NameTransform(header, masterKey);
        this.closed = false;
    }

    /**
     * Create a volume from an already unwrapped master key.
     */
    public EncryptedVolume(ConfigFileSource config, byte[] masterKey) {
        this.config = config;
        this.header = new GocryptfsConfig(config);
        // The array is stored as given, so close later zeroes the caller's array as well.
        this.masterKey = masterKey;
        this.nameTransform = new NameTransform(header, masterKey);
        this.closed = false;
    }

    /**
     * Translate a plaintext path (e.g. "a/b.txt") into its encrypted path.
     */
    public String decryptPath(String ctxPath)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException,
            ShortBufferException {
        // A null, empty or root path maps to the empty string without any key use.
        if (ctxPath == null || ctxPath.isEmpty() || ctxPath.equals("/")) {
            return "";
        }
        String[] parts = ctxPath.split("/");
        String encryptedPath = "";
        for (String part : parts) {
            // Leading, trailing or doubled slashes create empty pieces, which are skipped.
            if (part.isEmpty()) {
                continue;
            }
            // The directory IV is read from the encrypted parent built so far; the first segment
            // reads it from the root, "".
            byte[] dirIv = nameTransform.readDirIv(config, encryptedPath);
            // The diriv file name is passed through unencrypted.
            String enc = part.equals("gocryptfs.diriv")
                    ? part
                    : nameTransform.encryptName(config, part, dirIv, encryptedPath);
            StringBuilder sb = StringBuilders.copy(encryptedPath);
            // A separator is added only when the path so far lacks a trailing "/". The first
            // segment therefore gets a leading "/", since "" does not end in one.
            encryptedPath = StringBuilders.concat(sb, encryptedPath.endsWith("/") ? "" : "/", enc);
        }
        return encryptedPath;
    }

    /**
     * Best-effort scrubbing of the key material.
     */
    @Override
    public void close() {
        // close can be called more than once; after the first call it returns at once.
        if (closed) {
            return;
        }
        closed = true;
        if (masterKey != null) {
            java.util.Arrays.fill(masterKey, (byte) 0);
        }
    }
}

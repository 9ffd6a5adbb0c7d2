/*
 * Wraps one encrypted folder in one of two on-disk formats, chosen by version: 1 selects a
 * gocryptfs-style layout (ConfigFileSource backend, EncryptedVolume state), and any other value
 * selects an EncFS layout (EncfsVolume backend, EncFsConfig state). Callers set version first.
 * They then either open an existing volume with a password or raw key data, or call createConfig
 * to write a fresh config file and unlock it. Both paths build the backend lazily through
 * ensureBackend and leave the unlocked state in volume. The name, size, IV and stream methods then
 * read version and volume and cast volume to the matching type, so they need an opened or created
 * volume. close2 closes the EncryptedVolume or clears the EncFsConfig salt.
 */
package libs;

import com.fenbemex.activities.PreferenceActivity;

import com.fenbemex.beta.R;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds the per-folder backend and unlocked state; every method branches on version == 1 versus
 * anything else.
 */
public final class CryptoVolume extends BaseAddon {
    /**
     * Passed to whichever backend ensureBackend constructs, so the backend can report back through
     * this addon.
     */
    public final ErrorReporter2 callbacks = new ErrorReporter2(this);
    /**
     * 1 means the gocryptfs-style path; every other value is treated as EncFS. Set it before the
     * first call to ensureBackend.
     */
    public int version;
    public FileEntry7 rootFile;
    public String path;
    public AbstractFileSystem cipherOptions;
    /**
     * An EncryptedVolume when version is 1, otherwise an EncFsConfig; null until open or
     * createConfig succeeds.
     */
    public Object volume;
    /**
     * A ConfigFileSource when version is 1, otherwise an EncfsVolume; created once by
     * ensureBackend.
     */
    public Object backend;

    @Override
    public final Addon getConfig() {
        return Addons.encrypt;
    }

    /**
     * Creates the backend once; changing version afterwards does not replace an existing backend,
     * so the two fields can disagree if version changes late.
     */
    public final void ensureBackend() {
        if (backend != null)
            return;
        if (version == 1)
            backend = new ConfigFileSource(callbacks);
        else
            backend = new EncfsVolume(callbacks);
    }

    /** An EncFS block-coded file name: AES-CBC with the IV for the 8-byte big-endian seed iv. */
    @Override
    public final byte[] decryptBytes(CryptoVolume volume, byte[] data, byte[] iv) throws CorruptDataException {
        try {
            // Any failure, including a volume that is not an EncFsConfig, is reported as
            // CorruptDataException so callers see one error type for bad names.
            return AesCipherCache.crypt((EncFsConfig) volume.volume, iv, data, javax.crypto.Cipher.DECRYPT_MODE);
        } catch (Exception e) {
            throw new CorruptDataException(e);
        }
    }

    /** The name in decoded bytes, without its padding (the last byte gives the padding length). */
    @Override
    public final String toFilename(byte[] data) {
        // Strips padding by the unsigned value of the last byte, e.g. 16 decoded bytes ending in 4
        // give a 12-byte UTF-8 name; an empty array makes the index -1 and throws.
        return new String(data, 0, data.length - (data[data.length - 1] & 0xFF), Charsets2.UTF_8);
    }

    @Override
    public final String getCommandsClassName() {
        // Derives the commands class from the encrypt addon's package name, so it follows that
        // addon's package.
        return Addons.encrypt.packageName.concat(".Commands");
    }

    /**
     * rootFile is stored before the backend is built; for version 1, keyData takes precedence over
     * the password, and a null password with null keyData fails when toCharArray is called.
     */
    public final void open(FileEntry7 rootFile, String password, byte[] keyData) throws Exception {
        try {
            this.rootFile = rootFile;
            ensureBackend();
            int ver = version;
            Object backend = this.backend;
            try {
                if (ver == 1) {
                    ConfigFileSource src = (ConfigFileSource) backend;
                    if (keyData != null)
                        volume = new EncryptedVolume(src, keyData);
                    else
                        volume = new EncryptedVolume(src, password.toCharArray());
                } else {
                    // EncFS opening hands both password and keyData to IoUtils.createEncfsVolume,
                    // which decides how to unlock.
                    volume = IoUtils.createEncfsVolume(password, keyData, backend);
                }
            } catch (Throwable _ex) {
                // Every failure is rethrown as a plain Exception carrying only the message, so the
                // original type and cause are dropped.
                throw new Exception(_ex.getMessage());
            }
        } catch (Throwable _ex) {
            throw new Exception(_ex.getMessage());
        }
    }

    /**
     * Releases the unlocked state without ever throwing; errors, including a null or wrongly typed
     * volume, are swallowed.
     */
    public final void close2() {
        try {
            int ver = version;
            Object vol = volume;
            try {
                if (ver == 1) {
                    // The instanceof check lets close2 run harmlessly before open for version 1;
                    // the EncFS branch has no such guard and relies on the catch.
                    if (vol instanceof EncryptedVolume)
                        ((EncryptedVolume) vol).close();
                } else {
                    ((EncFsConfig) vol).salt = null;
                }
            } catch (Throwable e) {
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Creates new volume keys, writes the matching config file through the backend and leaves the
     * new volume unlocked in volume. Any failure, checked or not, propagates unchanged through
     * sneakyThrow.
     */
    public final void createConfig(Object config, String password) {
        try {
            ensureBackend();
            int ver = version;
            Object b = backend;
            if (ver == 1) {
                ConfigFileSource source = (ConfigFileSource) b;
                GocryptfsConfig gc = (GocryptfsConfig) config;
                char[] passChars = password.toCharArray();
                SecureRandom rng = new SecureRandom();
                // 32 random bytes become the volume's master key; it is not zeroed below because
                // EncryptedVolume keeps it.
                byte[] masterKey = new byte[32];
                rng.nextBytes(masterKey);
                byte[] salt = new byte[32];
                rng.nextBytes(salt);
                byte[] key = null;
                byte[] sourceKey = null;
                try {
                    // The password-derived key comes from scrypt with the config's N, r, p and key
                    // length over the fresh 32-byte salt.
                    key = ColorMath.scrypt(new String(passChars).getBytes(Charsets2.charsetPassword), salt, gc.scryptN, gc.scryptR, gc.scryptP, gc.keyLen);
                    byte[] iv = new byte[16];
                    rng.nextBytes(iv);
                    // With HKDF enabled, the sealing key is derived from the scrypt output;
                    // otherwise a copy is used, so the finally block can wipe both arrays
                    // independently.
                    sourceKey = gc.hkdf ? GocryptfsConfig.hkdfSha256(key, 32, new byte[0], "AES-GCM file content encryption".getBytes(Charsets2.charsetInfo)) : key.clone();
                    // This 8-byte array is passed to both sealing paths alongside the IV, so they
                    // must receive the same value to produce interchangeable output.
                    byte[] header = new byte[8];
                    byte[] contentKey;
                    if (NativeCrypto.aesGcmAvailable) {
                        // 48 bytes is the 32-byte master key plus a 16-byte GCM tag.
                        contentKey = new byte[48];
                        long aes256GcmId = NativeCrypto.aesGcm256Id;
                        NativeCrypto.aeadSeal(aes256GcmId, sourceKey, 16, contentKey, 0, iv, masterKey, 0, 32, header);
                    } else {
                        CipherEngine engine = new CipherEngine(new AesEngine(), null);
                        // The fallback engine is set up for encryption with a 128-bit tag, the
                        // same IV and the same header as the native path.
                        engine.init(true, new GcmParameters(new AesKey(0, sourceKey.length, sourceKey), 128, iv, header));
                        // getOutputSize(32) sizes the buffer for the sealed master key plus its
                        // tag, matching the 48 bytes used natively.
                        contentKey = new byte[engine.getOutputSize(32)];
                        engine.doFinal(engine.processBlock(0, 32, 0, masterKey, contentKey), contentKey);
                    }
                    // Stored key: 16-byte IV followed by the sealed master key
                    byte[] encrypted = new byte[contentKey.length + 16];
                    // Result layout: IV at offsets 0-15, sealed key from 16 on, e.g. 16 + 48 = 64
                    // bytes in total.
                    System.arraycopy(iv, 0, encrypted, 0, 16);
                    System.arraycopy(contentKey, 0, encrypted, 16, contentKey.length);
                    gc.salt = salt;
                    gc.encryptedKey = encrypted;
                    // The config is written only after salt and encryptedKey are set, so the file
                    // records both.
                    gc.writeConfig(source);
                } finally {
                    // Runs even when scrypt, sealing or writing fails, so the derived keys do not
                    // outlive this call.
                    if (key != null)
                        Arrays.fill(key, (byte) 0);
                    if (sourceKey != null)
                        Arrays.fill(sourceKey, (byte) 0);
                }
                // The name-key derivations below run only when directory IVs are enabled and names
                // are not plaintext; their labels and lengths depend on EME versus AES-SIV naming.
                if (gc.dirIv) {
                    boolean plaintextNames = gc.plaintextNames;
                    boolean emeNames = gc.emeNames;
                    if (!plaintextNames) {
                        if (emeNames) {
                            if (gc.hkdf) {
                                gc.deriveIfHkdf("EME filename encryption", masterKey, 32);
                            }
                        } else if (gc.hkdf) {
                            gc.deriveIfHkdf("AES-SIV-512 file name encryption", masterKey, 64);
                        }
                    }
                    if (gc.dirIv) {
                        // The root directory gets its own random 16-byte IV file, stored as
                        // gocryptfs.diriv under the backend root.
                        byte[] dirIvData = new byte[16];
                        new SecureRandom().nextBytes(dirIvData);
                        String filePath = StringUtils2.joinPath(source.rootPath, "/gocryptfs.diriv");
                        source.writeFile(new ByteArrayInputStream(dirIvData), filePath);
                    }
                }
                volume = new EncryptedVolume(source, masterKey);
            } else {
                // EncFS: encrypt fresh volume keys and write a new config file
                EncfsVolume b2 = (EncfsVolume) b;
                // The new EncFsConfig is linked to the backend as its name encoder and wraps the
                // caller's EncfsConfig, which is filled in below.
                EncFsConfig wrapper = new EncFsConfig();
                wrapper.nameEncoder = b2;
                wrapper.config = (EncfsConfig) config;

                EncfsConfig encfsConfig = wrapper.config;
                // keySize is in bits; e.g. 192 bits gives 24 key bytes, and the extra 16 bytes
                // make 40 random bytes of volume key plus IV.
                int keySize = encfsConfig.keySize / 8;
                int encodedKeyLen = keySize + 16;
                byte[] internalKeys = new byte[encodedKeyLen];
                new SecureRandom().nextBytes(internalKeys);

                TypedHelper confVersion = TypedHelper.getDefault();
                SecureRandom rng = new SecureRandom();
                // A fresh 20-byte salt is stored in the config in the encoded form the file format
                // expects.
                encfsConfig.saltLen = 20;
                byte[] saltBytes = new byte[20];
                rng.nextBytes(saltBytes);
                encfsConfig.saltData = ThreadUtils.encode(2, saltBytes);

                // kEnc is the password-derived key material; the first keySize/8 bytes are the AES
                // key and the next 16 bytes are the IV, e.g. bytes 0-23 and 24-39 for 192 bits.
                byte[] kEnc = MapHelper.derivePbkdf2Key(encfsConfig, password, confVersion);
                int encKeyLen = encfsConfig.keySize / 8;
                byte[] derivedKeyData = DeviceInfo.copyRange(0, encKeyLen, kEnc);
                byte[] derivedIv = DeviceInfo.copyRange(encKeyLen, encKeyLen + 16, kEnc);
                SecretKeySpec secretKeySpec = new SecretKeySpec(derivedKeyData, "AES");

                Mac m;
                try {
                    try {
                        // HMAC-SHA1 is keyed with the derived AES key bytes, so the checksum
                        // depends on the password.
                        m = Mac.getInstance("HmacSHA1");
                    } catch (NoSuchAlgorithmException e5) {
                        throw new CryptoException(e5);
                    }
                    byte[] keyBytes2 = secretKeySpec.getEncoded();
                    m.init(new SecretKeySpec(keyBytes2, "HmacSHA1"));
                } catch (InvalidKeyException e4) {
                    throw new CryptoInitException(e4);
                }
                // The checksum of the plain volume keys is computed before encryption and also
                // feeds encryptKey.
                byte[] checkValue = CipherHelper.checksum32(m, internalKeys);
                byte[] encryptedKey;
                // Holds the IoUtils class lock while getting and using the cipher from
                // CipherHelper, so callers that lock the same class do not use it concurrently.
                synchronized (IoUtils.class) {
                    try {
                        var cipher = CipherHelper.getCipher();
                        encryptedKey = CipherHelper.encryptKey(cipher, m, secretKeySpec, derivedIv, checkValue, internalKeys, encodedKeyLen);
                    } catch (InvalidAlgorithmParameterException e1) {
                        throw new CryptoInitException(e1);
                    } catch (IllegalBlockSizeException e2) {
                        throw new CryptoInitException(e2);
                    } catch (BadPaddingException e3) {
                        throw new CryptoInitException(e3);
                    }
                }
                // Encoded key: first 4 bytes of the MAC followed by the encrypted keys
                byte[] result = new byte[encryptedKey.length + 4];
                System.arraycopy(checkValue, 0, result, 0, 4);
                System.arraycopy(encryptedKey, 0, result, 4, encryptedKey.length);

                encfsConfig.encodedKeySize = result.length;
                encfsConfig.encodedKeyData = ThreadUtils.encode(2, result);

                String path = b2.getConfigPath();
                // Refuses to overwrite an existing config file; this check happens before any file
                // is written.
                if (b2.exists(path))
                    throw new CryptoException("Config file already exists");

                int nameIoMode = encfsConfig.nameAlgorithm;
                String nameIoModeStr = "nameio/null";
                int nameMajor = 1;
                int nameMinor = 0;
                // Maps nameAlgorithm to the config's name codec: 0 gives nameio/block 4.0, 1 gives
                // nameio/block32 4.0, 2 gives nameio/stream 2.1, and any other value keeps
                // nameio/null 1.0.
                if (nameIoMode != 0) {
                    if (nameIoMode == 1) {
                        nameIoModeStr = "nameio/block32";
                        nameMajor = 4;
                    } else if (nameIoMode == 2) {
                        nameIoModeStr = "nameio/stream";
                        nameMajor = 2;
                        nameMinor = 1;
                    }
                }
                else {
                    nameMinor = 0;
                    nameIoModeStr = "nameio/block";
                    nameMajor = 4;
                }

                // The config is written as boost-serialization XML; encodedKeyData and saltData
                // are followed by a newline inside their elements.
                var sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
                sb.append("<!DOCTYPE boost_serialization>\n");
                sb.append("<boost_serialization signature=\"serialization::archive\" version=\"7\">\n");
                sb.append(" <cfg class_id=\"0\" tracking_level=\"0\" version=\"20\">\n");
                sb.append("\t<version>20100713</version>\n");
                // The creator line carries the app's name with its build version string from the
                // package info.
                sb.append("\t<creator>FenbeMex-").append(PreferenceActivity.buildVersionLine(PackageHelper.getOwnPackageInfo(), R.string.version)).append("</creator>\n");
                sb.append("\t<cipherAlg class_id=\"1\" tracking_level=\"0\" version=\"0\">\n");
                sb.append("\t\t<name>ssl/aes</name>\n");
                sb.append("\t\t<major>3</major>\n");
                sb.append("\t\t<minor>0</minor>\n");
                sb.append("\t</cipherAlg>\n");
                sb.append("\t<nameAlg>\n");
                sb.append("\t\t<name>").append(nameIoModeStr).append("</name>\n");
                sb.append("\t\t<major>").append(nameMajor).append("</major>\n");
                sb.append("\t\t<minor>").append(nameMinor).append("</minor>\n");
                sb.append("\t</nameAlg>\n");
                sb.append("\t<keySize>");
                sb.append(encfsConfig.keySize).append("</keySize>\n");
                sb.append("\t<blockSize>");
                sb.append(encfsConfig.blockSize).append("</blockSize>\n");
                sb.append("\t<uniqueIV>");
                sb.append(encfsConfig.uniqueIV ? "1" : "0").append("</uniqueIV>\n");
                sb.append("\t<chainedNameIV>");
                sb.append(encfsConfig.chainedNameIV ? "1" : "0").append("</chainedNameIV>\n");
                sb.append("\t<externalIVChaining>");
                sb.append(encfsConfig.externalIVChaining ? "1" : "0").append("</externalIVChaining>\n");
                sb.append("\t<blockMACBytes>");
                sb.append(encfsConfig.blockMACBytes).append("</blockMACBytes>\n");
                sb.append("\t<blockMACRandBytes>");
                sb.append(encfsConfig.blockMACRandBytes).append("</blockMACRandBytes>\n");
                sb.append("\t<allowHoles>");
                sb.append(encfsConfig.allowHoles ? "1" : "0").append("</allowHoles>\n");
                sb.append("\t<encodedKeySize>");
                sb.append(encfsConfig.encodedKeySize).append("</encodedKeySize>\n");
                sb.append("\t<encodedKeyData>");
                sb.append(encfsConfig.encodedKeyData).append("\n</encodedKeyData>\n");
                sb.append("\t<saltLen>");
                sb.append(encfsConfig.saltLen).append("</saltLen>\n");
                sb.append("\t<saltData>");
                sb.append(encfsConfig.saltData).append("\n</saltData>\n");
                sb.append("\t<kdfIterations>");
                sb.append(encfsConfig.kdfIterations).append("</kdfIterations>\n");
                sb.append("\t<desiredKDFDuration>500</desiredKDFDuration>\n");
                sb.append("  </cfg>\n");
                sb.append("</boost_serialization>\n");

                String configContent = sb.toString();
                try {
                    ByteStream ib = new ByteStream(configContent.getBytes());
                    try {
                        // The backend's upload method is called by reflection with the XML as a
                        // stream and the config path as the target.
                        ByteOrder2.invokeMethod(b2.volume, "upload", new Class[]{InputStream.class, String.class}, new Object[]{ib, path});
                    } catch (Throwable _ex) {
                        throw new RuntimeException();
                    }
                } catch (Throwable _ex) {
                    // Any upload failure becomes an IOException built from the wrapping
                    // exception's text.
                    throw new IOException(_ex.toString());
                }
                // Opens the new volume with the already derived kEnc as key data and no password.
                volume = IoUtils.createEncfsVolume(null, kEnc, b2);
            }
        } catch (Throwable _ex) {
            // Rethrows the original throwable, checked or not, from a method that declares none.
            throw sneakyThrow(_ex);
        }
    }

    /**
     * Picks the name routine by version: LibUtils for version 1 (which also takes the raw bytes),
     * IoUtils for EncFS; failures keep only their message.
     */
    public final String encryptFileName(String path, String filename, byte[] bytes) {
        try {
            int ver = version;
            Object vol = volume;
            try {
                if (ver == 1)
                    return LibUtils.decryptName(vol, path, filename, bytes);
                else
                    return IoUtils.encryptName(vol, path, filename);
            } catch (Throwable _ex) {
                throw new Exception(_ex.getMessage());
            }
        } catch (Throwable _ex) {
            throw sneakyThrow(_ex);
        }
    }

    public final String decryptFileName(String path, String filename, byte[] bytes) {
        try {
            int ver = version;
            Object vol = volume;
            try {
                if (ver == 1) {
                    // The version 1 branch resolves the parent directory path through decryptPath
                    // before its name transform handles the name.
                    EncryptedVolume v = (EncryptedVolume) vol;
                    String decryptedPath = v.decryptPath(filename);
                    return v.nameTransform.encryptName(v.config, path, bytes, decryptedPath);
                } else {
                    return IoUtils.decryptFileName((EncFsConfig) vol, path, filename);
                }
            } catch (Throwable _ex) {
                // Any failure here becomes a RuntimeException with no message or cause.
                throw new RuntimeException();
            }
        } catch (Throwable _ex) {
            throw _ex;
        }
    }

    /**
     * Returns null when no volume is open or it was closed. Version 1 returns the master key, and
     * other versions return the EncFsConfig salt field.
     */
    public final byte[] getKeyData() {
        if (volume == null)
            return null;
        try {
            if (version == 1)
                return ((EncryptedVolume) volume).closed ? null : ((EncryptedVolume) volume).masterKey;
            else
                return ((EncFsConfig) volume).salt;
        } catch (Throwable e) {
            // Reached when volume has the wrong type for version; the null return applies only if
            // throwException returns.
            DocxValueConverter.throwException("No key data!");
            return null;
        }
    }

    /**
     * Returns an empty array when directory IVs are off or the IV cannot be read, and null for
     * EncFS volumes or when volume is missing or mistyped.
     */
    public final byte[] readDirIv(String path) {
        try {
            if (version == 1) {
                EncryptedVolume v = (EncryptedVolume) volume;
                if (!v.header.dirIv)
                    return new byte[0];
                String decryptedPath = v.decryptPath(path);
                try {
                    return v.nameTransform.readDirIv(v.config, decryptedPath);
                } catch (Throwable e) {
                    return new byte[0];
                }
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Routes a path through EncryptedVolume for version 1 or IoUtils for EncFS; every failure
     * becomes a message-less Exception that sneakyThrow rethrows.
     */
    public final String encryptPath(String path) {
        try {
            try {
                int ver = version;
                Object vol = volume;
                try {
                    if (ver == 1)
                        return ((EncryptedVolume) vol).decryptPath(path);
                    else
                        return IoUtils.encryptPath(vol, path);
                } catch (Throwable e) {
                    throw new Exception();
                }
            } catch (Throwable e) {
                throw new Exception();
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Maps stored size to plain size; negative sizes give -1 and anything up to the 18-byte header
     * gives 0 for version 1.
     */
    public final long getPlainSize(long size) {
        try {
            int ver = version;
            Object vol = volume;
            try {
                if (ver == 1) {
                    // gocryptfs: 18-byte file header, each 4096-byte block carries extra per-block bytes
                    long headerSize = 18;
                    if (size < 0)
                        return -1;
                    if (size <= headerSize)
                        return 0;
                    size -= headerSize;
                    int keySize = LibUtils.getKeySize(((EncryptedVolume) vol).header);
                    long blockSize = keySize + 4096;
                    // Ceiling division over full stored blocks; e.g. if getKeySize returned 32, a
                    // 4146-byte file gives 4128 after the header, 1 block of 4128, and 4096 plain
                    // bytes.
                    long blockCount = (size + blockSize - 1) / blockSize;
                    return size - (blockCount * keySize);
                } else {
                    EncFsConfig enc = (EncFsConfig) vol;
                    // An empty EncFS file stays empty and does not carry the 8-byte per-file IV.
                    if (size == 0)
                        return 0;
                    EncfsConfig cfg = enc.config;
                    if (cfg.uniqueIV)
                        size -= 8;
                    long macOverhead = cfg.blockMACBytes + cfg.blockMACRandBytes;
                    if (macOverhead > 0) {
                        // Counts stored blocks by ceiling over the configured block size; e.g.
                        // block size 1024, 8 MAC bytes and uniqueIV turn 2072 into 2064, 3 blocks,
                        // then 2040.
                        long blocks = (size - 1) / cfg.blockSize + 1;
                        size -= blocks * macOverhead;
                    }
                    return size;
                }
            } catch (Throwable _ex) {
                throw new RuntimeException();
            }
        } catch (Throwable _ex) {
            throw _ex;
        }
    }

    /**
     * Inverse of getPlainSize: adds header, IV and per-block overhead to a plain size.
     */
    public final long getCipherSize(long size) {
        try {
            int ver = version;
            Object vol = volume;
            int keySize = 0;
            long blocks = -1;
            EncFsConfig enc;
            try {
                if (ver == 1) {
                    if (size < 0)
                        return blocks;
                    if (size == 0)
                        return 18;
                    keySize = LibUtils.getKeySize(((EncryptedVolume) vol).header);
                    blocks = 4096;
                    // Ceiling over 4096-byte plain blocks; e.g. with keySize 32, 5000 bytes need 2
                    // blocks, giving 18 + 5000 + 64 = 5082.
                    blocks = (size + blocks - 1) / blocks;
                    return 18 + size + (blocks * keySize);
                } else {
                    enc = (EncFsConfig) vol;
                    if (size <= 0)
                        return 0;
                    EncfsConfig cfg = enc.config;
                    long macBytes = cfg.blockMACBytes + cfg.blockMACRandBytes;
                    if (macBytes > 0) {
                        // Plain data per block is the block size minus MAC bytes; e.g. 1024 and 8
                        // give 1016, so 2040 bytes need 3 blocks and become 2064, then 2072 with
                        // the IV.
                        int blockDataOut = cfg.blockSize - (int) macBytes;
                        blocks = ((size - 1) / blockDataOut) + 1;
                        size += blocks * macBytes;
                    }
                    if (cfg.uniqueIV)
                        size += 8;
                    return size;
                }
            } catch (Throwable _ex) {
                throw new RuntimeException();
            }
        } catch (Throwable _ex) {
            throw _ex;
        }
    }

    /**
     * For version 1 this is the stored block length, 4096 data bytes plus per-block overhead,
     * matching the divisor in getPlainSize.
     */
    public final int getBlockSize() {
        try {
            int ver = version;
            Object vol = volume;
            try {
                if (ver == 1)
                    return LibUtils.getKeySize(((EncryptedVolume) vol).header) + 4096;
                else
                    return ((EncFsConfig) vol).config.blockSize;
            } catch (Throwable _ex) {
                throw new RuntimeException();
            }
        } catch (Throwable _ex) {
            throw _ex;
        }
    }

    /**
     * Version 1 reports its directory-IV flag here; EncFS reports chainedNameIV from its config.
     */
    public final boolean hasChainedNameIv() {
        try {
            int ver = version;
            Object vol = volume;
            try {
                if (ver == 1)
                    return ((EncryptedVolume) vol).header.dirIv;
                else
                    return ((EncFsConfig) vol).config.chainedNameIV;
            } catch (Throwable _ex) {
                throw new RuntimeException();
            }
        } catch (Throwable _ex) {
            throw _ex;
        }
    }

    /**
     * Version 1 reports its directory-IV flag here too; EncFS reports externalIVChaining.
     */
    public final boolean hasExternalIvChaining() {
        try {
            int ver = version;
            Object vol = volume;
            try {
                if (ver == 1)
                    return ((EncryptedVolume) vol).header.dirIv;
                else
                    return ((EncFsConfig) vol).config.externalIVChaining;
            } catch (Throwable _ex) {
                throw new RuntimeException();
            }
        } catch (Throwable _ex) {
            throw _ex;
        }
    }

    /**
     * Builds the backend first, so this works before a volume is opened; the link name is fixed
     * per format under the backend root.
     */
    public final String getConfigLinkPath() {
        try {
            ensureBackend();
            int ver = version;
            Object b = backend;
            try {
                if (ver == 1)
                    return ((ConfigFileSource) b).rootPath + "/gocryptfs.conf.lnk";
                else
                    return ((EncfsVolume) b).rootPath + "/.encfs6.xml.lnk";
            } catch (Throwable _ex) {
                throw new RuntimeException();
            }
        } catch (Throwable _ex) {
            throw _ex;
        }
    }

    /**
     * Also calls ensureBackend, so the config path is available before open or createConfig.
     */
    public final String getConfigPath() {
        try {
            ensureBackend();
            int ver = version;
            Object b = backend;
            try {
                if (ver == 1)
                    return ((ConfigFileSource) b).getConfigPath();
                else
                    return ((EncfsVolume) b).getConfigPath();
            } catch (Throwable _ex) {
                throw new RuntimeException();
            }
        } catch (Throwable _ex) {
            throw _ex;
        }
    }

    /**
     * Only version 1 volumes get directory IV files; EncFS returns at once without touching
     * volume.
     */
    public final void createDirIv(String path) {
        try {
            int ver = version;
            if (ver != 1)
                return;
            Object vol = volume;
            EncryptedVolume v = (EncryptedVolume) vol;
            NameTransform nt = v.nameTransform;
            ConfigFileSource c = v.config;
            if (nt.dirIv) {
                byte[] data = new byte[16];
                new SecureRandom().nextBytes(data);
                // The new directory's IV file is gocryptfs.diriv inside that directory, resolved
                // against the backend root, holding 16 fresh random bytes.
                String dirIvPath = StringUtils2.joinPath(c.rootPath, path.concat("/gocryptfs.diriv"));
                c.writeFile(new ByteArrayInputStream(data), dirIvPath);
            }
        } catch (Throwable e) {
            String msg = StringUtils2.describe(e);
            // Any failure is reported through ErrorThrower as an IO message built from the
            // exception's description.
            ErrorThrower.throwIoMessage(msg);
        }
    }

    /**
     * Wraps a stored stream for a byte range: version 1 uses the master key, header and raw bytes;
     * EncFS uses its config and the file name.
     */
    public final InputStream openCipherStream(InputStream src, String name, byte[] bytes, long encSize) throws Exception {
        try {
            int ver = version;
            Object vol = volume;
            try {
                if (ver == 1) {
                    EncryptedVolume v = (EncryptedVolume) vol;
                    return new RangeDecryptingStream(src, v.masterKey, v.header, bytes, encSize);
                } else {
                    return new EncfsRangeStream((EncFsConfig) vol, src, name, bytes, encSize);
                }
            } catch (Throwable _ex) {
                // The description of the original failure is kept in the message, unlike the other
                // stream methods.
                throw new Exception(StringUtils2.describe(_ex));
            }
        } catch (Throwable _ex) {
            throw _ex;
        }
    }

    /**
     * Version 1 wraps src with the master key and header; EncFS wraps it with its config and the
     * file name; any failure becomes a message-less Exception.
     */
    public final InputStream openPlainStream(InputStream src, String name) throws Exception {
        try {
            int ver = version;
            Object vol = volume;
            try {
                if (ver == 1) {
                    EncryptedVolume v = (EncryptedVolume) vol;
                    return new EncryptingInputStream(src, v.masterKey, v.header);
                } else {
                    return new DecryptingInputStream((EncFsConfig) vol, src, name);
                }
            } catch (Throwable _ex) {
                throw new Exception();
            }
        } catch (Throwable _ex) {
            throw _ex;
        }
    }

    /**
     * Returns a stream that encrypts what is written into out, keyed by the master key and header,
     * or by the EncFS config and file name.
     */
    public final OutputStream openEncryptStream(OutputStream out, String name) throws Exception {
        try {
            int ver = version;
            Object vol = volume;
            try {
                if (ver == 1) {
                    EncryptedVolume v = (EncryptedVolume) vol;
                    return new EncryptingOutputStream(out, v.masterKey, v.header);
                } else {
                    return new EncryptingOutputStream2((EncFsConfig) vol, out, name);
                }
            } catch (Throwable _ex) {
                throw new Exception();
            }
        } catch (Throwable _ex) {
            throw _ex;
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets the compiler accept a checked throwable here; at run time
        // the same object is thrown, and the RuntimeException return type lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }
}

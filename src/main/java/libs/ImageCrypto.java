/*
 * Collects static byte and crypto helpers for subclasses that implement accept and handle over a
 * DataStream. The AES-SIV pair builds on s2v, which chains aesCmac and gfDouble, and on aesCtr.
 * Both AES helpers try NativeCrypto first and fall back to a Java Cipher in ECB mode when that
 * fails. Key-store helpers build a distinguished name, issue a self-signed certificate, and load,
 * detect, save or create key stores, turning checked failures into unchecked ones through rethrow.
 * The remaining helpers pack and unpack little-endian integers, compress bitmaps, quote header
 * attributes, parse hex and build a reverse character table.
 */
package libs;

import android.graphics.Bitmap;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.Buffer;
import java.nio.charset.CoderResult;
import java.security.AlgorithmParameters;
import java.security.DigestInputStream;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.conscrypt.OpenSSLProvider;

public abstract class ImageCrypto {
    public static final byte[] EMPTY_BYTES = new byte[0];
    /**
     * Option keys that compressBitmap reads from its Options; a null format value there makes it
     * choose a format from the bitmap's alpha and the platform level, and the quality value is
     * raised to at least 60.
     */
    public static final Option FORMAT_OPTION = new Option(null, "CompressionFormat");
    public static final Option QUALITY_OPTION = new Option(Integer.valueOf(90), "CompressionQuality");

    public abstract void accept(DataStream stream) throws DcerpcFaultException;

    public abstract void handle(DataStream stream);

    /**
     * Writes value into bytes[0..7] least significant byte first, so bytes needs at least 8
     * entries; 0x0102 gives bytes[0]=0x02, bytes[1]=0x01 and zeros above. readLongLE reverses it.
     */
    public static void putLongLE(long value, byte[] bytes) {
        bytes[7] = (byte) (value >>> 56);
        bytes[6] = (byte) (value >>> 48);
        bytes[5] = (byte) (value >>> 40);
        bytes[4] = (byte) (value >>> 32);
        bytes[3] = (byte) (value >>> 24);
        bytes[2] = (byte) (value >>> 16);
        bytes[1] = (byte) (value >>> 8);
        bytes[0] = (byte) (value & 255);
    }

    /**
     * Four-byte counterpart of putLongLE: i=0x12345678 gives {0x78,0x56,0x34,0x12} in bytes[0..3].
     */
    public static void writeIntLE(int i, byte[] bytes) {
        bytes[3] = (byte) (i >>> 24);
        bytes[2] = (byte) (i >>> 16);
        bytes[1] = (byte) (i >>> 8);
        bytes[0] = (byte) (i & 255);
    }

    /**
     * XORs exactly the first 16 bytes of both arrays into a new array, so each input needs at
     * least 16 bytes and anything longer is cut to one block.
     */
    public static byte[] xorBlocks(byte[] left, byte[] right) {
        byte[] result = new byte[16];
        for (int i = 0; i < 16; i++) {
            result[i] = (byte) (left[i] ^ right[i]);
        }
        return result;
    }

    /**
     * Doubles a 16-byte block as a big-endian 128-bit value in the binary field used by CMAC and
     * S2V. Each byte shifts left and takes in the top bit of the next byte, and when the top bit
     * of block[0] falls off, the reduction constant is XORed into the last byte. The input array
     * is not modified.
     */
    public static byte[] gfDouble(byte[] block) {
        byte[] doubled = new byte[16];
        // The carry is read before any shifting because it decides the reduction at the end.
        boolean carry = (block[0] & 128) != 0;
        for (int i = 0; i < 15; i++) {
            byte b = (byte) ((block[i] & 255) << 1);
            int i2 = i + 1;
            doubled[i] = (byte) (((block[i2] & 128) != 0 ? (byte) 1 : (byte) 0) | b);
        }
        doubled[15] = (byte) ((block[15] & 255) << 1);
        if (carry) {
            doubled[15] = (byte) ((doubled[15] ^ ((byte) ((-121 & 255) << 0))) & 255);
        }
        return doubled;
    }

    /**
     * Reads two bytes at offset as an unsigned little-endian value in 0..65535; {0x34,0x12} at
     * offset gives 0x1234.
     */
    public static int readUnsignedShortLE(int offset, byte[] bytes) {
        return (bytes[offset] & 255) | ((bytes[offset + 1] & 255) << 8);
    }

    /**
     * Stores s into bytes[0..1], low byte first.
     */
    public static void writeShortLE(byte[] bytes, short s) {
        bytes[1] = (byte) (s >>> 8);
        bytes[0] = (byte) ((s & 255) >>> 0);
    }

    /**
     * Reverses sivEncrypt. The first 16 bytes are the tag, which becomes the CTR counter for the
     * rest once the same two bits are cleared; S2V is then recomputed over the headers and the
     * recovered plaintext and must match the tag. Input under 16 bytes, a key under 64 bytes or
     * any tag mismatch all give null, so callers must treat null as failure. Only key bytes 0..63
     * are used, the first half for CMAC and the second for CTR.
     */
    public static byte[] sivDecrypt(byte[] input, byte[][] headers, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (input.length >= 16 && key.length >= 64) {
            byte[] mac = Arrays.copyOfRange(key, 0, 32);
            byte[] enc = Arrays.copyOfRange(key, 32, 64);
            byte[] tag = Arrays.copyOfRange(input, 0, 16);
            byte[] ciphertext = Arrays.copyOfRange(input, 16, input.length);
            byte[] iv = tag.clone();
            // Clears the top bit of bytes 8 and 12 exactly as sivEncrypt does; if the two sides
            // differ, the keystream differs and every tag check fails.
            iv[8] = (byte) (iv[8] & Byte.MAX_VALUE);
            iv[12] = (byte) (iv[12] & Byte.MAX_VALUE);
            byte[] plaintext = aesCtr(enc, iv, ciphertext);
            byte[] computed = s2v(mac, headers, plaintext);

            // Differences are OR-ed over every byte without an early exit, so the loop runs the
            // full length whichever byte differs first; a one-bit difference anywhere leaves diff
            // nonzero and gives null.
            if (computed.length == tag.length) {
                int diff = 0;
                for (int i = 0; i < computed.length; i++) {
                    diff |= computed[i] ^ tag[i];
                }
                if (diff == 0) {
                    return plaintext;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Produces the synthetic IV followed by the ciphertext. The IV is S2V over the headers and
     * plaintext under key bytes 0..31, and the ciphertext is AES-CTR under key bytes 32..63 with
     * that IV as its counter. Because the IV depends on the plaintext, the same data, headers and
     * key always give the same output. With the Java CMAC path the output is 16 bytes longer than
     * data.
     */
    public static byte[] sivEncrypt(byte[] data, byte[][] headers, byte[] key)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Keys under 64 bytes go to ErrorThrower; the null return is reached only if that call
        // returns.
        if (key.length < 64) {
            ErrorThrower.throwIllegalArgumentMessage("SIV key too short");
            return null;
        } else {
            byte[] macKey = Arrays.copyOfRange(key, 0, 32);
            byte[] encKey = Arrays.copyOfRange(key, 32, 64);

            // 1) IV = S2V(...)
            byte[] iv = s2v(macKey, headers, data);

            // 2) CTR IV formatı: Q' = iv'; 31. bit ve 63. bit temizle
            byte[] ctrIv = iv.clone();
            ctrIv[8] = (byte) (ctrIv[8] & 0x7F);
            ctrIv[12] = (byte) (ctrIv[12] & 0x7F);

            // 3) Ciphertext = AES-CTR(encKey, ctrIv, data)
            byte[] ciphertext = aesCtr(encKey, ctrIv, data);

            // 4) output = IV || ciphertext
            byte[] output = new byte[iv.length + ciphertext.length];
            System.arraycopy(iv, 0, output, 0, iv.length);
            System.arraycopy(ciphertext, 0, output, iv.length, ciphertext.length);
            return output;
        }
    }

    /**
     * Derives the SIV value. d starts as the CMAC of a zero block, and each header folds in as d =
     * double(d) XOR CMAC(header), in order, so reordering headers changes the result. Data of 16
     * bytes or more is then MACed with d XORed into its last 16 bytes; shorter data is padded to
     * one block and XORed with double(d). With no headers, d stays the CMAC of the zero block.
     */
    public static byte[] s2v(byte[] macKey, byte[][] headers, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] d = aesCmac(macKey, new byte[16]);

        for (byte[] header : headers) {
            d = xorBlocks(gfDouble(d), aesCmac(macKey, header));
        }

        if (data.length >= 16) {
            // Works on a copy so the caller's plaintext, which aesCtr encrypts afterwards, keeps
            // its bytes.
            byte[] t = data.clone();

            // For 20 bytes of data the offset is 4, so d is XORed into bytes 4..19.
            int offset = t.length - 16;
            for (int i = 0; i < 16; i++) {
                t[offset + i] = (byte) (t[offset + i] ^ d[i]);
            }
            return aesCmac(macKey, t);
        }

        d = gfDouble(d);

        // Pads with one 0x80 byte and then zeros: 5 bytes of data set padded[5] to 0x80, and empty
        // data sets padded[0]. Data is shorter than 16 bytes here, so the index stays in range.
        byte[] padded = new byte[16];
        System.arraycopy(data, 0, padded, 0, data.length);
        padded[data.length] = Byte.MIN_VALUE;

        for (int i = 0; i < 16; i++) {
            padded[i] = (byte) (padded[i] ^ d[i]);
        }
        return aesCmac(macKey, padded);
    }

    /**
     * Moves each buffer to an absolute backing-array index by subtracting its arrayOffset, so
     * inputIndex and outputIndex must index the backing arrays, not the buffers; with arrayOffset
     * 4 and inputIndex 10 the input position becomes 6. The result argument is not read.
     */
    public static final void updateBufferPositions(CoderResult result, Buffer input, int inputIndex, Buffer output, int outputIndex) {
        if (DeviceInfo.atLeastR()) {
            input.position(inputIndex - input.arrayOffset());
            output.position(outputIndex - output.arrayOffset());
            return;
        }
        input.position(inputIndex - input.arrayOffset());
        output.position(outputIndex - output.arrayOffset());
    }

    /**
     * Computes an AES-CMAC tag over message, with the key length choosing AES-128, 192 or 256. The
     * NativeCrypto path is tried first through its reflected constructor and methods, and any
     * throwable there drops silently to the Java code. That code derives two subkeys by doubling
     * the encryption of a zero block, CBC-chains every full block except the last, and ends with
     * the last block prepared with its subkey.
     */
    public static byte[] aesCmac(byte[] key, byte[] message)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // Try the native CMAC implementation through reflection first
        boolean useReflection = NativeCrypto.cmacAvailable;
        if (useReflection) {
            try {
                // A new native context is created on each call and passed in turn to init, update
                // and final.
                Object ctxMac = NativeCrypto.cmacCtxConstructor.newInstance(NativeCrypto.cmacCtxNewMethod
                        .invoke(null, (Object[]) null));
                NativeCrypto.cmacInitMethod.invoke(null, ctxMac, key);
                int length = message.length;
                NativeCrypto.cmacUpdateMethod.invoke(null, ctxMac, message, 0, length);
                return (byte[]) NativeCrypto.cmacFinalMethod.invoke(null, ctxMac);
            } catch (Throwable ignored) {}
        }

        // RFC 4493 Adım 1: Altkeyleri hesapla (K1, K2)
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));

        byte[] L = cipher.doFinal(new byte[16]);
        byte[] K1 = gfDouble(L);
        byte[] K2 = gfDouble(K1);

        // Blok sayısını ve son bloğu belirle
        int n = (message.length + 15) / 16;
        if (n == 0) n = 1;

        byte[] lastBlock;
        // Only a nonempty multiple of 16 takes the K1 branch. A 32-byte message XORs bytes 16..31
        // with K1, while a 20-byte one puts 0x80 after bytes 16..19, at index 4, and XORs with K2.
        boolean lastIsComplete = message.length > 0 && (message.length % 16) == 0;

        if (lastIsComplete) {
            // Tam son blok -> K1 ile XOR
            byte[] lastPartial = Arrays.copyOfRange(message, (n - 1) * 16, n * 16);
            lastBlock = xorBlocks(lastPartial, K1);
        } else {
            // Kısmi son blok -> padding (0x80) + K2

            byte[] lastPartial = Arrays.copyOfRange(message, (n - 1) * 16, message.length);
            byte[] padded = new byte[16];
            System.arraycopy(lastPartial, 0, padded, 0, lastPartial.length);
            padded[lastPartial.length] = (byte) 0x80;
            lastBlock = xorBlocks(padded, K2);
        }

        // CBC chaining gibi ilerle
        byte[] X = new byte[16];
        // Covers every block but the last, which was prepared above; X starts at zero, so the
        // first pass just encrypts block 0.
        for (int i = 0; i < n - 1; i++) {
            byte[] block = Arrays.copyOfRange(message, i * 16, (i + 1) * 16);
            X = xorBlocks(X, block);
            X = cipher.doFinal(X);
        }

        // Son bloğu işle
        X = xorBlocks(X, lastBlock);
        return cipher.doFinal(X);
    }

    /**
     * Runs AES in counter mode, so the same call encrypts and decrypts by XOR with the keystream,
     * and the output always has data's length. NativeCrypto is used when it offers a cipher named
     * after the key size, such as aes-256-ctr for a 32-byte key. A zero cipher id or any throwable
     * falls back to the Java loop.
     */
    public static byte[] aesCtr(byte[] key, byte[] iv, byte[] data)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        if (NativeCrypto.cipherAvailable) {
            try {
                Object ctx = NativeCrypto.cipherCtxNew();
                long cipherId = NativeCrypto.cipherByName("aes-" + key.length * 8 + "-ctr");
                if (cipherId != 0) {
                    NativeCrypto.cipherInit(ctx, cipherId, key, iv, true);
                    byte[] output = new byte[data.length];
                    NativeCrypto.updateCipher(ctx, output, 0, data, 0, data.length);
                    return output;
                }
            } catch (Throwable ignored) {}
        }

        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));

        // The counter is a copy, so the caller's iv stays unchanged.
        byte[] counter = iv.clone();
        byte[] output = new byte[data.length];

        for (int i = 0; i < data.length; i += 16) {
            byte[] keyStream = cipher.doFinal(counter);
            // The last block may be partial: for 20 bytes the second pass uses 4 keystream bytes
            // and discards the rest.
            int blockSize = Math.min(16, data.length - i);

            for (int j = 0; j < blockSize; j++) {
                output[i + j] = (byte) (data[i + j] ^ keyStream[j]);
            }

            // Increments the counter as a 128-bit big-endian number. Byte 15 rises first, and a
            // wrap to zero carries into byte 14 and so on; a counter of all 0xFF bytes wraps to
            // all zeros.
            for (int j = 15; j >= 0; j--) {
                if (++counter[j] != 0) break;
            }
        }

        return output;
    }

    /**
     * Builds a distinguished name from positional parts in the order CN, OU, O, L, ST, C, EMAIL.
     * Entries that StringUtils2.isEmpty rejects are skipped, and each kept attribute ends with a
     * comma before normalizeDn; {"A", "B"} gives CN=A,OU=B, as the string passed on.
     */
    public static Issuer buildDistinguishedName(String[] parts) {
        String s = "";

        if (parts.length > 0 && !StringUtils2.isEmpty(parts[0])) {
            StringBuilder sb = new StringBuilder();
            sb.append("CN=");
            sb.append(parts[0]);
            sb.append(",");
            s = sb.toString();
        }
        if (parts.length > 1 && !StringUtils2.isEmpty(parts[1])) {
            StringBuilder sb = new StringBuilder();
            sb.append(StringUtils.concat(s, "OU="));
            sb.append(parts[1]);
            sb.append(",");
            s = sb.toString();
        }
        if (parts.length > 2 && !StringUtils2.isEmpty(parts[2])) {
            StringBuilder sb = new StringBuilder();
            sb.append(StringUtils.concat(s, "O="));
            sb.append(parts[2]);
            sb.append(",");
            s = sb.toString();
        }
        if (parts.length > 3 && !StringUtils2.isEmpty(parts[3])) {
            StringBuilder sb = new StringBuilder();
            sb.append(StringUtils.concat(s, "L="));
            sb.append(parts[3]);
            sb.append(",");
            s = sb.toString();
        }
        if (parts.length > 4 && !StringUtils2.isEmpty(parts[4])) {
            StringBuilder sb = new StringBuilder();
            sb.append(StringUtils.concat(s, "ST="));
            sb.append(parts[4]);
            sb.append(",");
            s = sb.toString();
        }
        if (parts.length > 5 && !StringUtils2.isEmpty(parts[5])) {
            StringBuilder sb = new StringBuilder();
            sb.append(StringUtils.concat(s, "C="));
            sb.append(parts[5]);
            sb.append(",");
            s = sb.toString();
        }
        if (parts.length > 6 && !StringUtils2.isEmpty(parts[6])) {
            StringBuilder sb = new StringBuilder();
            sb.append(StringUtils.concat(s, "EMAIL="));
            sb.append(parts[6]);
            sb.append(",");
            s = sb.toString();
        }
        return new Issuer(StringBuilders.normalizeDn(1, 0, s));
    }

    /**
     * Generates a key pair of the given algorithm and size, then builds a certificate for dn that
     * is valid from now for the given years. It adds a subject key identifier and a private key
     * usage extension and signs with the new private key using sigAlg. Key generation failures go
     * through ErrorThrower, encoding failures become CertificateEncodingException, and every
     * throwable leaves through rethrow without wrapping.
     */
    public static KeyCertPair createSelfSignedCert(String algorithm, int keySize, String sigAlg, int years, Issuer dn) {
        try {
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance(algorithm);
            KeyPair keyPair;
            try {
                keyGen.initialize(keySize, SecureRandom.getInstance("SHA1PRNG"));
                keyPair = keyGen.generateKeyPair();
            } catch (Exception e2) {
                ErrorThrower.throwIllegalArgumentMessage(e2.getMessage());
                return null;
            }
            PublicKey pubKey = keyPair.getPublic();
            PrivateKey privKey = keyPair.getPrivate();

            // Validity is counted in 366-day years
            long durationMillis = years * 31622400000L;
            Date now = new Date();
            SelfSignedCert selfSignedCert;
            try {
                Signature signature = Signature.getInstance(sigAlg);
                signature.initSign(privKey);
                AlgorithmSigner certSigner = new AlgorithmSigner(signature, dn);

                Date notAfter = new Date();
                notAfter.setTime(now.getTime() + durationMillis);
                ValidityField validity = new ValidityField(now, notAfter);

                CertBuilder certBuilder = new CertBuilder();
                certBuilder.add(new VersionField(0), "version");
                // The serial number is the creation time in whole seconds narrowed to int, so two
                // certificates made in the same second share it.
                certBuilder.add(new SerialField((int) (now.getTime() / 1000)), "serialNumber");
                certBuilder.add(new AlgorithmIdField(certSigner.algorithm), "algorithmID");
                certBuilder.add(new SubjectField(dn), "subject");
                certBuilder.add(new PublicKeyField(pubKey), "key");
                certBuilder.add(validity, "validity");
                certBuilder.add(new IssuerName(certSigner.key), "issuer");

                ExtensionList extensions = new ExtensionList();
                byte[] encodedKey = pubKey.getEncoded();
                DerReader derReader = new DerReader(encodedKey);
                DerInputStream derInputStream = derReader.stream;

                // The encoded key must open with a DER SEQUENCE tag. The algorithm identifier is
                // checked and skipped, so the bit string that follows holds the raw key material.
                if (derReader.tag != 48) {
                    throw new IOException("PublicKey value is not a valid X.509 public key");
                }
                X509AlgorithmId.validate(derInputStream.readAlgorithm());
                byte[] bitString = derInputStream.readBitString().data.clone();
                MessageDigest md;
                try {
                    md = MessageDigest.getInstance("SHA1");
                } catch (NoSuchAlgorithmException unused) {
                    throw new IOException("SHA1 not supported");
                }
                // The subject key identifier is the 20-byte SHA-1 digest of that bit string.
                md.update(bitString);
                byte[] digest = md.digest().clone();
                extensions.add(new KeyIdExtension(digest), "SubjectKeyIdentifier");
                extensions.add(new PrivateKeyUsageExtension(now, notAfter), "PrivateKeyUsage");
                certBuilder.add(extensions, "extensions");
                selfSignedCert = new SelfSignedCert(certBuilder);
                selfSignedCert.sign(privKey, sigAlg);
            } catch (IOException e) {
                throw new CertificateEncodingException("getSelfCert: " + e.getMessage());
            }
            return new KeyCertPair(selfSignedCert, privKey);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Loads a key store of the given type from input and always closes input, even on failure. Per
     * the KeyStore contract, a null input gives an empty store, which ensureKeyStoreFile relies
     * on; checked exceptions leave unwrapped through rethrow.
     */
    public static KeyStore loadKeyStore(InputStream input, char[] password, String type) {
        try {
            KeyStore keyStore;
            try {
                keyStore = LibUtils.getKeyStore(type);
                keyStore.load(input, password);
            } finally {
                IoUtils.closeQuietly(input);
            }
            return keyStore;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Guesses a key store format from the first four bytes, read as a big-endian int: one fixed
     * value means JKS, 2 means BKS, 1 means UBER and anything else PKCS12. A stream with fewer
     * than four bytes raises EOFException. The bytes are pushed back by reset only when the stream
     * supports mark, so with other streams the caller loses those four bytes before loading.
     */
    public static String detectKeyStoreType(InputStream inputStream) throws IOException, NoSuchAlgorithmException {
        MessageDigest instance = MessageDigest.getInstance("SHA");
        instance.update(StringUtils2.getBytesOrNull("FenbeMex", Charsets2.charset));
        try {
            if (inputStream.markSupported()) {
                // The 1024-byte limit is ample for the four bytes read before reset.
                inputStream.mark(1024);
            }
            DigestInputStream digestInputStream = new DigestInputStream(inputStream, instance);
            int readInt = new DataInputStream(digestInputStream).readInt();
            if (readInt == -17957139) {
                return "JKS";
            }
            if (readInt == 2) {
                return "BKS";
            }
            return readInt != 1 ? "PKCS12" : "UBER";
        } finally {
            if (inputStream.markSupported()) {
                inputStream.reset();
            }
        }
    }

    /**
     * Compresses a live bitmap to output and reports success; a null or recycled bitmap gives
     * false and nothing is written. Quality comes from options but never drops below 60, so 40
     * becomes 60 and 90 stays 90. Any throwable is logged and gives false, and output is closed in
     * every case, so the caller cannot keep writing to it.
     */
    public static boolean compressBitmap(Bitmap bitmap, OutputStream output, Options options) {
        boolean result = false;
        try {
            try {
                if (bitmap != null && !bitmap.isRecycled()) {
                    int quality = Math.max(60, (Integer) options.get(QUALITY_OPTION));
                    Bitmap.CompressFormat format = (Bitmap.CompressFormat) options.get(FORMAT_OPTION);
                    // Bitmaps with alpha get a lossless format that keeps transparency; opaque
                    // ones get a lossy one.
                    if (format == null) { // Otomatik Belirle
                        if (bitmap.hasAlpha()) {
                            format = DeviceInfo.atLeastR() ? Bitmap.CompressFormat.WEBP_LOSSLESS : Bitmap.CompressFormat.PNG;// Yedek formatlar
                        } else {
                            format = DeviceInfo.atLeastR() ? Bitmap.CompressFormat.WEBP_LOSSY : Bitmap.CompressFormat.JPEG;
                        }
                    }
                    bitmap.compress(format, quality, output);
                    result = true;
                }
            } catch (Throwable t) {
                AppLogger.error("BitmapEncoder", "Failed to encode Bitmap", StringUtils2.stackTraceOf(t));
                result = false;
            }
            return result;
        } finally {
            IoUtils.closeQuietly(output);
        }
    }

    /**
     * Returns 1 when the low eight bits of a and b agree and 0 otherwise, without branching:
     * OR-ing v shifted by 0 to 7 gathers bits 0..7 of v into bit 0. For a=5, b=5, v=0 and the
     * result is 1; for a=5, b=4, v=1 and the result is 0. Higher bits are not examined.
     */
    public static int constantTimeEquals(int a, int b) {
        int v = a ^ b;
        int r = 0;
        for (int i = 0; i < 8; i++) {
            r |= v >> (i);
        }
        r = (r ^ 1) & 1;
        return r;
    }

    /**
     * Compares exactly 32 bytes and returns 1 when all match, 0 otherwise. Both arrays need at
     * least 32 bytes, later bytes are ignored, and every byte is visited whatever the first
     * difference.
     */
    public static int constantTimeArrayEquals(byte[] a, byte[] b) {
        int diff = 0;
        for (int i = 0; i < 32; i++) {
            diff |= a[i] ^ b[i];
        }
        return constantTimeEquals(diff, 0);
    }

    /**
     * Appends name and, for a non-null value, =value. The value is quoted when alwaysQuote is set
     * or it holds any character listed in special, and double quotes and backslashes are
     * backslash-escaped either way. Name x with value a b gives x="a b", value ab gives x=ab, and
     * a null value leaves just x.
     */
    public static void appendEscapedAttribute(StringBuilder sb, NameValuePair nv, boolean alwaysQuote) {
        sb.append(nv.name);
        String value = nv.value;
        if (value != null) {
            sb.append('=');
            String special = " ;,:@()<>\\\"/[]?={}\t";

            if (!alwaysQuote) {
                boolean needsQuote = false;
                // The scan stops at the first special character.
                for (int i = 0; i < value.length() && !needsQuote; i++) {
                    char c = value.charAt(i);
                    needsQuote = special.indexOf(c) >= 0;
                }
                alwaysQuote = needsQuote;
            }
            if (alwaysQuote) {
                sb.append('"');
            }
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if ("\"\\".indexOf(c) >= 0) {
                    sb.append('\\');
                }
                sb.append(c);
            }
            if (alwaysQuote) {
                sb.append('"');
            }
        }
    }

    /**
     * Writes keyStore to a sibling file named from the path, a dash and the current millis, then
     * deletes the original and renames the new file onto it, so the original path is replaced only
     * after store succeeds. A null password is stored as empty. Failures close both streams and
     * leave through rethrow; if delete or rename fails, the new file stays on disk.
     */
    public static void saveKeyStore(File file, KeyStore keyStore, char[] password) {
        try {
            if (password == null) {
                password = new char[0];
            }
            try {
                // Creates the file if it is absent so the FileInputStream below can open it;
                // errors here are ignored and show up again when it is opened.
                file.createNewFile();
            } catch (Throwable ignored) {
            }

            FileInputStream fileInputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                StringBuilder sb = new StringBuilder();
                sb.append(file.getPath());
                sb.append("-");
                sb.append(System.currentTimeMillis());
                String tempFilePath = sb.toString();
                fileOutputStream = new FileOutputStream(tempFilePath);
                keyStore.store(fileOutputStream, password);
                IoUtils.closeQuietly(fileOutputStream);
                IoUtils.closeQuietly(fileInputStream);
                if (!file.delete()) {
                    throw new Exception("Delete failed!");
                }
                if (!new File(tempFilePath).renameTo(file)) {
                    throw new Exception("Rename failed!");
                }
            } catch (Exception e) {
                IoUtils.closeQuietly(fileOutputStream);
                IoUtils.closeQuietly(fileInputStream);
                throw e;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Acts only when file is missing or empty, and nonempty files are left untouched. It makes the
     * parent directories, loads an empty store with PKCS12 as the default type, and issues an RSA
     * 2048 self-signed certificate valid for 50 years and signed with SHA256withRSA. The key goes
     * in under an alias built from the device name, protected by keyPass, and the store is saved
     * with storePass. Any throwable is reported through ErrorThrower.throwIoMessage with its stack
     * trace.
     */
    public static void ensureKeyStoreFile(File file, char[] storePass, char[] keyPass) {
        if (!file.exists() || file.length() <= 0) {
            try {
                file.getParentFile().mkdirs();
                file.delete();
                String deviceName = "FenbeMex - ".concat(DeviceUtils.getDeviceName());

                KeyStore keyStore;
                try {
                    String typeFromPath = resolveKeyStoreType(file.getPath(), "PKCS12");
                    keyStore = loadKeyStore(null, storePass, typeFromPath);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Throwable e2) {
                    throw new RuntimeException(e2.getMessage(), e2);
                }

                KeyPairGenerator keyPairGenerator = ProviderRegistry.getKeyPairGenerator("RSA");
                keyPairGenerator.initialize(2048, SecureRandom.getInstance("SHA1PRNG"));
                KeyPair keyPair = keyPairGenerator.generateKeyPair();
                PublicKey publicKey = keyPair.getPublic();
                PrivateKey privateKey = keyPair.getPrivate();

                ArrayList<String> dnParts = new ArrayList<>();
                dnParts.add(deviceName);
                dnParts.add("contact@mail.example");

                // The list has two entries, so only CN, the device name, and OU are filled.
                Issuer dn = buildDistinguishedName(dnParts.toArray(new String[0]));

                KeyCertPair keyCertPair = createSelfSignedCert("RSA", 2048, "SHA256withRSA", 50, dn);
                keyStore.setKeyEntry(deviceName, (PrivateKey) keyCertPair.privateKey, keyPass, new Certificate[]{(SelfSignedCert) keyCertPair.certificate});

                saveKeyStore(file, keyStore, storePass);
            } catch (Throwable t) {
                ErrorThrower.throwIoMessage(StringUtils2.stackTraceOf(t));
            }
        }
    }

    /**
     * Maps every alias to its certificate; per KeyStore.getCertificate, an alias with no
     * certificate maps to null. openKeyStore closes the stream.
     */
    public static HashMap loadCertificates(InputStream inputStream, char[] password, String type) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        HashMap<String, Certificate> map = new HashMap<>();
        KeyStore keyStore = openKeyStore(inputStream, password, type);
        Enumeration<String> aliases = keyStore.aliases();
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            map.put(alias, keyStore.getCertificate(alias));
        }
        return map;
    }

    /**
     * A non-empty defaultType wins outright. Only an empty one lets the file extension decide,
     * case-insensitively, so Store.PFX gives PKCS12 and an unknown extension gives null.
     */
    public static String resolveKeyStoreType(String filename, String defaultType) {
        if (!StringUtils2.isEmpty(defaultType)) {
            return defaultType;
        }

        Locale locale = Locale.ROOT;
        if (filename.toLowerCase(locale).endsWith(".p12") || filename.toLowerCase(locale).endsWith(".pfx")) {
            return "PKCS12";
        }
        if (filename.toLowerCase(locale).endsWith(".bks")) {
            return "BKS";
        }
        if (filename.toLowerCase(locale).endsWith(".jks")) {
            return "JKS";
        }
        if (!filename.toLowerCase(locale).endsWith(".uber")) {
            if (!filename.toLowerCase(locale).endsWith(".ubr")) {
                return null;
            }
        }
        return "UBER";
    }

    /**
     * Resolves the named curve to explicit parameters. The OpenSSL provider is tried first, then
     * ProviderRegistry's fallback provider, and the platform default only if getting the fallback
     * throws. initProviders runs first so openSslProvider is set when it is available.
     */
    public static ECParameterSpec getEcParameterSpec(CurveSpec curveSpec) throws NoSuchAlgorithmException, InvalidParameterSpecException {
        ECGenParameterSpec pret = new ECGenParameterSpec(curveSpec.name);
        AlgorithmParameters params = null;
        ProviderRegistry.initProviders();
        OpenSSLProvider provider = ProviderRegistry.openSslProvider;
        if (provider != null) {
            try {
                params = AlgorithmParameters.getInstance("EC", provider);
            } catch (Throwable ignore) {
            }
        }

        if (params == null) {
            try {
                params = AlgorithmParameters.getInstance("EC", ProviderRegistry.fallbackProvider);
            } catch (Throwable ignore) {
                params = AlgorithmParameters.getInstance("EC");
            }
        }
        params.init(pret);
        return (ECParameterSpec) params.getParameterSpec(ECParameterSpec.class);
    }

    /**
     * Wraps a raw private scalar as an EC key on the named curve through ProviderRegistry's ECDSA
     * key factory.
     */
    public static PrivateKey createEcPrivateKey(BigInteger key, CurveSpec curveSpec) throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidParameterSpecException {
        ECParameterSpec ecParameterSpec = getEcParameterSpec(curveSpec);
        return ProviderRegistry.getKeyFactory("ECDSA").generatePrivate(new ECPrivateKeySpec(key, ecParameterSpec));
    }

    /**
     * Parses two hex digits per byte, high digit first, in either case: 0aFF gives {0x0A, 0xFF}.
     * Odd lengths go to ErrorThrower, and null is returned only if that call returns.
     */
    public static byte[] hexToBytes(String s) {
        int length = s.length();
        if (length % 2 == 0) {
            byte[] output = new byte[length / 2];
            for (int i = 0; i < length; i += 2) {
                output[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
            }
            return output;
        }
        ErrorThrower.throwIllegalArgumentMessage("Hex string must have an even length");
        return null;
    }

    /**
     * Builds a reverse lookup from charMap, which maps each index to a char, with 0xFFFD meaning
     * no mapping. The first time a char's high byte, its page, is seen, it gets the next 256-entry
     * block of indexToChar and pageTable records where that block starts. indexToChar then stores
     * the index with 128 added or taken away, which flips bit 7 for indexes below 256. If 'A' is
     * charMap[0x41] on the first page seen, indexToChar[0x41] becomes 0xC1. pageTable needs 256
     * entries and indexToChar 256 per distinct page.
     */
    public static void buildCharMap(char[] charMap, char[] indexToChar, char[] pageTable) {
        int tableIdx = 0;
        // Both tables start as 0xFFFD so unused pages and slots read as unmapped.
        for (int i = 0; i < pageTable.length; i++) {
            pageTable[i] = 0xFFFD;
        }
        for (int i = 0; i < indexToChar.length; i++) {
            indexToChar[i] = 0xFFFD;
        }
        for (int i = 0; i < charMap.length; i++) {
            if (charMap[i] != 0xFFFD) {
                int page = charMap[i] >> 8;
                if (pageTable[page] == '\ufffd') {
                    pageTable[page] = (char) tableIdx;
                    tableIdx += 256;
                }
                indexToChar[pageTable[page] + (charMap[i] & 0xFF)] = (char) (i >= 128 ? i - 128 : i + 128);
            }
        }
    }

    /**
     * Loads like loadKeyStore but declares its checked exceptions instead of rethrowing them; the
     * stream is closed whether or not load succeeds.
     */
    public static KeyStore openKeyStore(InputStream stream, char[] password, String type) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        KeyStore result = LibUtils.getKeyStore(type);
        try {
            result.load(stream, password);
            return result;
        } finally {
            IoUtils.closeQuietly(stream);
        }
    }

    /**
     * Fills a 16-byte block with val little-endian in bytes 0..3 and zeros in 4..15, so dst needs
     * at least 16 entries; val 1 gives {1, 0, ..., 0}.
     */
    public static void putIntBlock(int val, byte[] dst) {
        dst[0] = (byte) val;
        dst[1] = (byte) (val >> 8);
        dst[2] = (byte) (val >> 16);
        dst[3] = (byte) (val >> 24);

        dst[4] = 0;
        dst[5] = 0;
        dst[6] = 0;
        dst[7] = 0;

        dst[8] = 0;
        dst[9] = 0;
        dst[10] = 0;
        dst[11] = 0;

        dst[12] = 0;
        dst[13] = 0;
        dst[14] = 0;
        dst[15] = 0;
    }

    /** The NT hash of a password: MD4 over its UTF-16LE bytes. */
    public static byte[] ntHash(String password) {
        return new Md4Digest().digest(password.getBytes(java.nio.charset.StandardCharsets.UTF_16LE));
    }

    /**
     * Reads bytes[0..3] as a little-endian int, the inverse of writeIntLE: {0x78,0x56,0x34,0x12}
     * gives 0x12345678, and a top byte of 0x80 or more gives a negative result.
     */
    public static int readIntLE(byte[] bytes) {
        return (bytes[0] & 255) | ((bytes[1] & 255) << 8) | ((bytes[2] & 255) << 16) | ((bytes[3] & 255) << 24);
    }

    /**
     * Same computation as readIntLE.
     */
    public static int readIntLEAlt(byte[] bytes) {
        return (bytes[0] & 255) | ((bytes[1] & 255) << 8) | ((bytes[2] & 255) << 16) | ((bytes[3] & 255) << 24);
    }

    /**
     * Inverse of putLongLE: starts from bytes[7] and shifts each lower byte in, so bytes[0] ends
     * up least significant.
     */
    public static long readLongLE(byte[] bytes) {
        long result = (long) (bytes[7] & 255);
        result = (result << 8) | ((long) (bytes[6] & 255));
        result = (result << 8) | ((long) (bytes[5] & 255));
        result = (result << 8) | ((long) (bytes[4] & 255));
        result = (result << 8) | ((long) (bytes[3] & 255));
        result = (result << 8) | ((long) (bytes[2] & 255));
        result = (result << 8) | ((long) (bytes[1] & 255));
        return (result << 8) | ((long) (bytes[0] & 255));
    }

    /**
     * Copies target.length bytes from source at offset into target, then returns target's first
     * four bytes as a little-endian int, so target needs at least four entries. Copy failures such
     * as a short source go to ErrorThrower.throwMapped, and 0 is returned only if that call
     * returns.
     */
    public static int copyIntoAndRead(byte[] source, int offset, byte[] target) {
        try {
            System.arraycopy(source, offset, target, 0, target.length);
        } catch (Exception e) {
            ErrorThrower.throwMapped(e);
            return 0;
        }
        return readIntLE(target);
    }

    // Rethrows any throwable without declaring checked exceptions
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged. The
        // RuntimeException return type lets callers write throw rethrow(t), so the compiler treats
        // the call as ending the method.
        throw (T) thrown;
    }
}

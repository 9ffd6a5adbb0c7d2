package libs;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.text.Normalizer;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Closing, stream, URI/path, thread and byte helpers shared across the app.
 */
public final class IoUtils {

    /** Number of tasks currently running in the background; isBusy reports whether any are. */
    public static volatile int busyCount;

    private IoUtils() {
    }

    // ---- closing ----

    public static void closeQuietly(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }

    // ---- streams ----

    public static byte[] readAllBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            total += n;
        }
        return total;
    }

    // ---- threads ----

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isBusy() {
        return busyCount > 0;
    }

    /** True when this process is not the app's main process (e.g. a ":provider" process). */
    public static boolean isProviderProcess() {
        String name = android.app.Application.getProcessName();
        return name != null && name.indexOf(':') >= 0;
    }

    // ---- strings and URIs ----

    public static boolean hasPrefix(String str, String prefix) {
        return str != null && prefix != null && str.startsWith(prefix);
    }

    public static boolean startsWithIgnoreCase(String str, String prefix) {
        return str != null && prefix != null && str.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    public static String orEmpty(String str) {
        return str == null ? "" : str;
    }

    public static String unquote(String str) {
        if (str != null && str.length() >= 2 && str.startsWith("\"") && str.endsWith("\"")) {
            return str.substring(1, str.length() - 1);
        }
        return str;
    }

    private static boolean hasScheme(String str) {
        int colon = str.indexOf(':');
        int slash = str.indexOf('/');
        return colon > 0 && (slash < 0 || colon < slash);
    }

    /** A plain path becomes a file: URI; anything with a scheme is parsed as given. */
    public static Uri parseUri(String str, boolean encoded) {
        if (str == null) {
            return null;
        }
        if (!hasScheme(str)) {
            return new Uri.Builder().scheme("file").path(encoded ? Uri.decode(str) : str).build();
        }
        return Uri.parse(str);
    }

    public static Uri parseUri(String str) {
        return parseUri(str, false);
    }

    public static Uri toUri(String str) { return parseUri(str, false); }

    public static Uri parse(String str) { return parseUri(str, false); }

    public static Uri fileUri(String path) { return parseUri(path, false); }

    public static Uri pathToUri(String path) { return parseUri(path, false); }

    /** Either a File for a local path, or a Uri for anything with a scheme. */
    public static Comparable toFile(String path, boolean encoded) {
        if (path != null && !hasScheme(path)) {
            return new File(path);
        }
        return parseUri(path, encoded);
    }

    public static Uri uriOf(Intent intent) {
        return intent == null ? null : intent.getData();
    }

    public static String getScheme(Uri uri) {
        return uri == null ? null : uri.getScheme();
    }

    /** A file URI's path; any other URI whole, as the app writes a remote path (ftp://host/dir). */
    public static String getPath(Uri uri) {
        return uri == null ? null : uri.getScheme() == null || "file".equalsIgnoreCase(uri.getScheme()) ? uri.getPath() : uri.toString();
    }

    /** The decoded path of a URL; "/" when it has none. A plain path is returned as is. */
    public static String getPath(String url) {
        if (url == null || !hasScheme(url)) {
            return url;
        }
        String path = Uri.parse(url).getPath();
        return path == null || path.isEmpty() ? "/" : path;
    }

    public static String uriToPath(Uri uri) {
        return uri == null ? null : "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
    }

    public static String resolvePath(String path, boolean encoded) {
        return path != null && path.startsWith("file://") ? getPath(path) : path;
    }

    public static String guessPath(Uri uri) {
        String path = uri.getPath();
        if (path == null) {
            return null;
        }
        // Document ids look like "primary:dir/file"; the part after the colon is the relative path.
        int colon = path.lastIndexOf(':');
        return colon >= 0 ? StringUtils2.joinPath("/", path.substring(colon + 1)) : path;
    }

    public static String getUriString(Uri uri) {
        return uri == null ? null : "file".equals(uri.getScheme()) ? uri.getPath() : Uri.decode(uri.toString());
    }

    public static String getUriPath(String uri) {
        return Uri.parse(uri).getEncodedPath();
    }

    public static String getQueryParam(String url, String name) {
        try {
            return Uri.parse(url).getQueryParameter(name);
        } catch (Throwable e) {
            return null;
        }
    }

    public static String getName(String path) {
        if (path == null) {
            return null;
        }
        String p = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
        return p.substring(p.lastIndexOf('/') + 1);
    }

    /** Removes "file://" and percent-encoding from a local path. */
    public static String cleanPath(String path) {
        if (path == null) {
            return null;
        }
        return Uri.decode(path.startsWith("file://") ? path.substring(7) : path);
    }

    /** Collapses repeated slashes and drops a trailing slash, keeping a lone root "/". */
    public static String normalize(String path) {
        if (path == null) {
            return null;
        }
        int start = hasScheme(path) ? path.indexOf("//") + 2 : 0;
        if (start < 2) {
            start = 0;
        }
        String head = path.substring(0, start);
        String rest = path.substring(start).replaceAll("/{2,}", "/");
        while (rest.length() > 1 && rest.endsWith("/")) {
            rest = rest.substring(0, rest.length() - 1);
        }
        return head + rest;
    }

    /** Unicode names are compared in composed form. */
    public static String normalizeName(String name) {
        return name == null ? null : Normalizer.normalize(name, Normalizer.Form.NFC);
    }

    public static String decode(String str) {
        return str == null ? null : Uri.decode(str);
    }

    /** Form decoding: '+' becomes a space. */
    public static String urlDecode(String str) {
        if (str == null) {
            return null;
        }
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return Uri.decode(str);
        }
    }

    /** Percent-encodes a path, keeping its slashes. */
    public static String encode(String path) {
        return path == null ? null : Uri.encode(path, "/");
    }

    /** Percent-encodes the characters that may not stand in a URL, keeping its structure. */
    public static String encodeUrl(String url) {
        return url == null ? null : Uri.encode(url, ":/?&=#@%+;,$!~*'()[]");
    }

    /** A URL a WebView can load: a plain path becomes a file URL. */
    public static String toUrl(String path) {
        if (path == null || hasScheme(path)) {
            return path;
        }
        return toFileUri(path);
    }

    public static String toFileUri(String path) {
        return "file://" + encode(path);
    }

    public static boolean isSupportedScheme(String scheme) {
        if (scheme == null) {
            return false;
        }
        switch (scheme.toLowerCase()) {
            case "ftp": case "ftps": case "ftpes": case "sftp": case "smb": case "webdav": case "webdavs":
            case "dav": case "davs": case "http": case "https":
                return true;
            default:
                return false;
        }
    }

    // ---- URLs held in an ErrorReporter2 ----

    /** scheme://authority of the URL, without a trailing slash. */
    public static String getBaseUrl(ErrorReporter2 url) {
        UrlParts parts = (UrlParts) url.uri;
        return parts.scheme + "://" + parts.getAuthority();
    }

    public static String pathOf(ErrorReporter2 url) {
        String path = ((UrlParts) url.uri).path.value();
        return path == null || path.isEmpty() ? "/" : path;
    }

    /** The last name of the URL's path ("" for the root). */
    public static String getFileName(ErrorReporter2 url) {
        String path = pathOf(url);
        return "/".equals(path) ? "" : getName(path);
    }

    public static String getFileBaseUrl(Object fileRef) {
        return getBaseUrl(new ErrorReporter2(fileRef.toString()));
    }

    public static String getKey(Object ref) {
        return ref == null ? null : getBaseUrl(new ErrorReporter2(ref.toString()));
    }

    public static String getRootUrl(Object identifier) {
        return getBaseUrl(new ErrorReporter2(identifier.toString()));
    }

    public static String getPathPart(Object identifier) {
        return pathOf(new ErrorReporter2(identifier.toString()));
    }

    // ---- content queries ----

    public static Cursor query(ContentResolver resolver, Uri uri, String[] projection, String selection, String[] args) {
        try {
            return resolver.query(uri, projection, selection, args, null);
        } catch (Throwable e) {
            AppLogger.errorTagged("IoUtils", "Query failed > " + uri + ": " + e);
            return null;
        }
    }

    /** A limit above zero is passed through the query arguments. */
    public static Cursor query(ContentResolver resolver, Uri uri, String[] projection, String selection, String[] args,
                               String sortOrder, int limit, CancellationSignal signal) {
        try {
            Bundle queryArgs = new Bundle();
            if (selection != null) {
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
                queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, args);
            }
            if (sortOrder != null) {
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
            }
            if (limit > 0) {
                queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, limit);
            }
            return resolver.query(uri, projection, queryArgs, signal);
        } catch (Throwable e) {
            AppLogger.errorTagged("IoUtils", "Query failed > " + uri + ": " + e);
            return null;
        }
    }


    // ---- bytes and numbers ----

    public static void writeIntBigEndian(int value, int offset, byte[] out) {
        out[offset] = (byte) (value >>> 24);
        out[offset + 1] = (byte) (value >>> 16);
        out[offset + 2] = (byte) (value >>> 8);
        out[offset + 3] = (byte) value;
    }

    public static int toInt(long value) {
        return Math.toIntExact(value);
    }

    public static void wipe(int[][] arrays) {
        for (int[] a : arrays) {
            if (a != null) {
                Arrays.fill(a, 0);
            }
        }
    }

    public static String encodeToString(int offset, int length, byte[] data) throws IOException {
        return Base64.encodeToString(data, offset, length, Base64.NO_WRAP);
    }

    /**
     * scrypt's BlockMix with Salsa20/8 for r = 1: b holds two 16-word blocks and gets the mixed result;
     * x1 and x2 are 16-word scratch blocks and y a 32-word scratch buffer.
     */
    public static void permute(int[] b, int[] x1, int[] x2, int[] y) {
        System.arraycopy(b, 16, x1, 0, 16);
        int half = b.length >>> 1;
        int bOff = 0;
        int yOff = 0;
        for (int i = 2; i > 0; i--) {
            for (int k = 0; k < 16; k++) {
                x2[k] = x1[k] ^ b[bOff + k];
            }
            salsa8(x2, x1);
            System.arraycopy(x1, 0, y, yOff, 16);
            yOff = half + bOff - yOff;
            bOff += 16;
        }
        System.arraycopy(y, 0, b, 0, y.length);
    }

    private static void salsa8(int[] input, int[] x) {
        System.arraycopy(input, 0, x, 0, 16);
        for (int i = 8; i > 0; i -= 2) {
            x[4] ^= Integer.rotateLeft(x[0] + x[12], 7); x[8] ^= Integer.rotateLeft(x[4] + x[0], 9);
            x[12] ^= Integer.rotateLeft(x[8] + x[4], 13); x[0] ^= Integer.rotateLeft(x[12] + x[8], 18);
            x[9] ^= Integer.rotateLeft(x[5] + x[1], 7); x[13] ^= Integer.rotateLeft(x[9] + x[5], 9);
            x[1] ^= Integer.rotateLeft(x[13] + x[9], 13); x[5] ^= Integer.rotateLeft(x[1] + x[13], 18);
            x[14] ^= Integer.rotateLeft(x[10] + x[6], 7); x[2] ^= Integer.rotateLeft(x[14] + x[10], 9);
            x[6] ^= Integer.rotateLeft(x[2] + x[14], 13); x[10] ^= Integer.rotateLeft(x[6] + x[2], 18);
            x[3] ^= Integer.rotateLeft(x[15] + x[11], 7); x[7] ^= Integer.rotateLeft(x[3] + x[15], 9);
            x[11] ^= Integer.rotateLeft(x[7] + x[3], 13); x[15] ^= Integer.rotateLeft(x[11] + x[7], 18);
            x[1] ^= Integer.rotateLeft(x[0] + x[3], 7); x[2] ^= Integer.rotateLeft(x[1] + x[0], 9);
            x[3] ^= Integer.rotateLeft(x[2] + x[1], 13); x[0] ^= Integer.rotateLeft(x[3] + x[2], 18);
            x[6] ^= Integer.rotateLeft(x[5] + x[4], 7); x[7] ^= Integer.rotateLeft(x[6] + x[5], 9);
            x[4] ^= Integer.rotateLeft(x[7] + x[6], 13); x[5] ^= Integer.rotateLeft(x[4] + x[7], 18);
            x[11] ^= Integer.rotateLeft(x[10] + x[9], 7); x[8] ^= Integer.rotateLeft(x[11] + x[10], 9);
            x[9] ^= Integer.rotateLeft(x[8] + x[11], 13); x[10] ^= Integer.rotateLeft(x[9] + x[8], 18);
            x[12] ^= Integer.rotateLeft(x[15] + x[14], 7); x[13] ^= Integer.rotateLeft(x[12] + x[15], 9);
            x[14] ^= Integer.rotateLeft(x[13] + x[12], 13); x[15] ^= Integer.rotateLeft(x[14] + x[13], 18);
        }
        for (int i = 0; i < 16; i++) {
            x[i] += input[i];
        }
    }

    // ---- MAC checksums (64-bit, HMAC output folded by XOR) ----

    /** HMAC over data then iv, folded into 8 bytes. */
    public static byte[] computeMac(Mac mac, byte[] data, byte[] iv) {
        mac.reset();
        mac.update(data);
        if (iv != null) {
            mac.update(iv);
        }
        byte[] full = mac.doFinal();
        byte[] folded = new byte[8];
        for (int i = 0; i < full.length; i++) {
            folded[i % 8] ^= full[i];
        }
        return folded;
    }

    public static byte[] checksum(Mac mac, byte[] data) { return computeMac(mac, data, null); }

    public static byte[] hmac(Mac mac, byte[] data) { return computeMac(mac, data, null); }

    // ---- EncFS volumes (the names of an open volume, an EncFsConfig)

    /**
     * Opens the EncFS volume whose .encfs6.xml the backend reads: keyData, when given, is the
     * password-derived key that getKeyData kept, otherwise it is derived from password. A wrong
     * password fails the volume key's checksum.
     */
    public static EncFsConfig createEncfsVolume(String password, byte[] keyData, Object backend) throws Exception {
        EncfsVolume source = (EncfsVolume) backend;
        InputStream in = source.openStream(source.getConfigPath());
        EncfsConfig config;
        try {
            config = MapHelper.parseEncFsConfig(in);
        } finally {
            closeQuietly(in);
        }
        byte[] derived = keyData != null ? keyData : MapHelper.derivePbkdf2Key(config, password, TypedHelper.getDefault());
        if (derived == null) {
            throw new CryptoInitException("Key derivation failed");
        }
        int keyLength = config.keySize / 8;
        SecretKeySpec passwordKey = new SecretKeySpec(Arrays.copyOf(derived, keyLength), "AES");
        Mac passwordMac = Mac.getInstance("HmacSHA1");
        passwordMac.init(new SecretKeySpec(passwordKey.getEncoded(), "HmacSHA1"));
        byte[] encoded = ThreadUtils.decode(0, config.encodedKeyData.trim());
        byte[] checksum = Arrays.copyOf(encoded, 4);
        byte[] sealed = Arrays.copyOfRange(encoded, 4, encoded.length);
        byte[] volumeKey = CipherHelper.decrypt(CipherHelper.getCipher(), passwordMac, passwordKey,
                Arrays.copyOfRange(derived, keyLength, keyLength + 16), checksum, sealed, sealed.length);
        if (!Arrays.equals(checksum, CipherHelper.checksum32(passwordMac, volumeKey))) {
            throw new CryptoInitException("Wrong password");
        }
        EncFsConfig volume = new EncFsConfig();
        volume.config = config;
        volume.nameEncoder = source;
        volume.key = new SecretKeySpec(Arrays.copyOf(volumeKey, keyLength), "AES");
        volume.iv = Arrays.copyOfRange(volumeKey, keyLength, keyLength + 16);
        volume.mac = Mac.getInstance("HmacSHA1");
        volume.mac.init(new SecretKeySpec(volume.key.getEncoded(), "HmacSHA1"));
        volume.salt = derived;
        return volume;
    }

    /** Sets cipher up with the volume key and the IV for the 8-byte big-endian seed. */
    public static void initCipher(EncFsConfig volume, int mode, javax.crypto.Cipher cipher, byte[] seed)
            throws java.security.InvalidAlgorithmParameterException {
        long value = 0;
        for (byte b : seed) {
            value = (value << 8) | (b & 0xFF);
        }
        try {
            cipher.init(mode, volume.key, new javax.crypto.spec.IvParameterSpec(CipherHelper.ivec(volume, value)));
        } catch (java.security.InvalidKeyException e) {
            throw new java.security.InvalidAlgorithmParameterException(e);
        }
    }

    /** The encrypted form of the plain name in the plain folder dir. */
    public static String encryptName(Object volume, String name, String dir) throws GeneralSecurityException {
        EncFsConfig v = (EncFsConfig) volume;
        return encodeEncfsName(v, name, encfsChain(v, dir));
    }

    /** The plain form of the encrypted name found in the plain folder dir. */
    public static String decryptFileName(EncFsConfig volume, String name, String dir) throws GeneralSecurityException {
        return decodeEncfsName(volume, name, encfsChain(volume, dir));
    }

    /** The encrypted form of a plain path inside the volume, e.g. "/a/b" to "/X/Y". */
    public static String encryptPath(Object volume, String path) throws GeneralSecurityException {
        EncFsConfig v = (EncFsConfig) volume;
        long[] chain = v.config.chainedNameIV ? new long[1] : null;
        StringBuilder out = new StringBuilder();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                out.append('/').append(encodeEncfsName(v, part, chain));
            }
        }
        return out.length() == 0 ? path : out.toString();
    }

    /** The chained name IV after the components of the plain path; null without chaining. */
    public static long[] encfsChain(EncFsConfig volume, String path) throws GeneralSecurityException {
        if (!volume.config.chainedNameIV) {
            return null;
        }
        long[] chain = new long[1];
        if (path != null) {
            for (String part : path.split("/")) {
                if (!part.isEmpty()) {
                    encodeEncfsName(volume, part, chain);
                }
            }
        }
        return chain;
    }

    private static String encodeEncfsName(EncFsConfig volume, String name, long[] chain) throws GeneralSecurityException {
        int algorithm = volume.config.nameAlgorithm;
        if (algorithm == 3) {
            return name;
        }
        byte[] plain = name.getBytes(Charsets2.UTF_8);
        long chainIv = chain != null ? chain[0] : 0;
        byte[] body;
        int mac;
        if (algorithm == 2) {
            body = plain.clone();
            mac = CipherHelper.mac16(volume.mac, plain, 0, plain.length, chain);
            CipherHelper.streamCode(volume, true, body, 0, body.length, mac ^ chainIv);
        } else {
            int padding = 16 - plain.length % 16;
            body = Arrays.copyOf(plain, plain.length + padding);
            Arrays.fill(body, plain.length, body.length, (byte) padding);
            mac = CipherHelper.mac16(volume.mac, body, 0, body.length, chain);
            CipherHelper.blockCode(volume, true, body, 0, body.length, mac ^ chainIv);
        }
        byte[] raw = new byte[body.length + 2];
        raw[0] = (byte) (mac >> 8);
        raw[1] = (byte) mac;
        System.arraycopy(body, 0, raw, 2, body.length);
        boolean base32 = algorithm == 1;
        int bits = base32 ? 5 : 6;
        byte[] digits = new byte[(raw.length * 8 + bits - 1) / bits];
        ColorMath.regroupBits(bits, 8, raw, digits);
        char[] text = new char[digits.length];
        for (int i = 0; i < digits.length; i++) {
            int d = digits[i];
            if (base32) {
                text[i] = (char) (d < 26 ? 'A' + d : '2' + d - 26);
            } else {
                text[i] = (char) (d < 12 ? ColorMath.symbolTable[d] : d < 38 ? 'A' + d - 12 : 'a' + d - 38);
            }
        }
        return new String(text);
    }

    private static String decodeEncfsName(EncFsConfig volume, String name, long[] chain) throws GeneralSecurityException {
        int algorithm = volume.config.nameAlgorithm;
        if (algorithm == 3) {
            return name;
        }
        boolean base32 = algorithm == 1;
        int bits = base32 ? 5 : 6;
        byte[] digits = new byte[name.length()];
        for (int i = 0; i < digits.length; i++) {
            char c = name.charAt(i);
            if (base32) {
                c = Character.toUpperCase(c);
                digits[i] = (byte) (c >= 'A' ? c - 'A' : c - '2' + 26);
            } else {
                digits[i] = (byte) (c >= 'a' ? c - 'a' + 38 : c >= 'A' ? c - 'A' + 12 : c == ',' ? 0 : c == '-' ? 1 : c - '0' + 2);
            }
        }
        byte[] raw = new byte[digits.length * bits / 8];
        ColorMath.regroupBits(8, bits, digits, raw);
        if (raw.length < 3) {
            throw new GeneralSecurityException("Mismatch in file name checksum");
        }
        int mac = ((raw[0] & 0xFF) << 8) | (raw[1] & 0xFF);
        byte[] body = Arrays.copyOfRange(raw, 2, raw.length);
        long chainIv = chain != null ? chain[0] : 0;
        byte[] plain;
        if (algorithm == 2) {
            CipherHelper.streamCode(volume, false, body, 0, body.length, mac ^ chainIv);
            plain = body;
        } else {
            if (body.length % 16 != 0) {
                throw new GeneralSecurityException("Mismatch in file name checksum");
            }
            CipherHelper.blockCode(volume, false, body, 0, body.length, mac ^ chainIv);
            int padding = body[body.length - 1] & 0xFF;
            if (padding < 1 || padding > 16 || padding > body.length) {
                throw new GeneralSecurityException("Mismatch in file name checksum");
            }
            plain = Arrays.copyOf(body, body.length - padding);
        }
        if (CipherHelper.mac16(volume.mac, body, 0, body.length, chain) != mac) {
            throw new GeneralSecurityException("Mismatch in file name checksum");
        }
        return new String(plain, Charsets2.UTF_8);
    }
}

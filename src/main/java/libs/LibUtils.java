/*
 * Static helpers for Storage Access Framework document lookup and creation, file-name decryption
 * for an encrypted volume, Base64 and UUID parsing, elliptic-curve point encoding, key-value list
 * parsing and raw I/O on a ParcelFileDescriptor. The methods keep no state of their own beyond the
 * two constant arrays filled in the static block, and parseKeyValue reads SEPARATORS.
 * createDocument relies on queryDocument to turn a new document URI into a TreeDocument, and
 * resizeFile calls getFileSize and setFdLength after truncating. Many failures are logged through
 * AppLogger and then either turned into null or passed on through ErrorThrower.
 */
package libs;

import android.database.Cursor;
import android.provider.DocumentsContract;
import android.util.Base64;

import com.fenbemex.providers.DocProvider;

import java.io.Closeable;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public abstract class LibUtils {
    /**
     * Characters that end an item in parseKeyValue: a key before any '=', or a value outside
     * quotes.
     */
    public static final char[] SEPARATORS;
    public static final byte[] ZERO_BLOCK;

    /**
     * Parses exactly 32 hex digits into 16 bytes, two digits per byte. Characters after the 32nd
     * are ignored, and a shorter string fails in substring. Example: text starting "00ff" gives
     * bytes[0] = 0 and bytes[1] = (byte) 255, which is -1. Dashed UUID text must have its dashes
     * removed first.
     */
    public static byte[] parseUuid(java.lang.String uuidString) {
        byte[] bytes = new byte[16];
        if (uuidString.indexOf('-') != -1) {
            throw new NumberFormatException("The '-' character is not allowed in UUID: " + uuidString);
        }
        for (int i = 0; i < 16; i++) {
            bytes[i] = (byte) Integer.parseInt(uuidString.substring(i * 2, (i * 2) + 2), 16);
        }
        return bytes;
    }

    /**
     * Overwrites the array in place with spaces and keeps its length; null is ignored.
     */
    public static void clearChars(char[] chars) {
        if (chars != null) {
            Arrays.fill(chars, ' ');
        }
    }

    static {
        ZERO_BLOCK = new byte[8];
        SEPARATORS = new char[]{';', ','};
    }

    /**
     * Closes each non-null argument in order. An IOException is logged with the closeable and the
     * exception, and the loop moves on; any other exception escapes and the remaining closeables
     * are not closed.
     */
    public static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    new Logger2(LibUtils.class.getSimpleName()).log("Error closing {} - {}", closeable, e);
                }
            }
        }
    }

    /**
     * Creates a document named displayName with mimeType under the tree and returns its metadata
     * through queryDocument; returns null on a device without document trees. If creation throws,
     * it looks among the tree root's children for an entry with that name instead.
     */
    public static TreeDocument createDocument(android.content.Context context, android.net.Uri treeUri, java.lang.String mimeType, java.lang.String displayName) {
        TreeDocument path = null;
        try {
            if (DeviceInfo.supportsDocumentTrees()) {
                // queryDocument gets false, so a SecurityException there becomes null rather than
                // being rethrown; a null URI from createDocument also ends in null there.
                return queryDocument(context, DocumentsContract.createDocument(context.getContentResolver(), treeUri, mimeType, displayName), false);
            }
            return null;
        } catch (Throwable e) {
            AppLogger.errorFormat("DOC", "ERR", e.getMessage());
            if (DeviceInfo.supportsDocumentTrees()) {
                // fall back to looking the document up among the children by its display name
                java.lang.String query = "_display_name = '?'";
                Cursor cursor = null;
                try {
                    // Lists the children of the tree's root document only, so only a top-level
                    // document can be recovered this way.
                    cursor = context.getContentResolver().query(DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri)),
                            DeviceInfo.supportsDocumentTrees() ? DocProvider.childDocumentProjection : null, query, new java.lang.String[]{displayName}, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            // Column 4 holds the display name. Comparing it with equals keeps the
                            // match exact, however the provider applied the selection.
                            java.lang.String mDisplayName = cursor.getString(4);
                            if (mDisplayName.equals(displayName)) {
                                // Column 0 is the document id used for the URI, and column 1 the
                                // MIME type, where the directory type marks a folder. Columns 2
                                // and 3 are passed on as longs.
                                return new TreeDocument(context, DocumentsContract.buildDocumentUriUsingTree(treeUri, cursor.getString(0)),
                                        "vnd.android.document/directory".equals(cursor.getString(1)), cursor.getLong(2), cursor.getLong(3), mDisplayName);
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (Throwable e2) {
                    AppLogger.errorFormat("DOC", "ERR", e2.getMessage());
                }
                finally {
                    // A query failure has been logged above; the cursor is still closed here
                    // before the no-match path runs.
                    IoUtils.closeQuietly(cursor);
                }

                AppLogger.errorTagged("DOC", "Still NULL!");
                // throw null raises a NullPointerException, so a failed creation with no child of
                // the same name reaches the caller as an unchecked exception, not as null.
                throw null;
            }
            // path is never assigned, so on a device without document trees the error path yields
            // null.
            return path;
        }
    }

    /**
     * Decodes Base64 text; a malformed text becomes DecodeException4, so callers handle a single
     * checked type.
     */
    public static byte[] decodeBytes(java.lang.String encoded) throws DecodeException4 {
        try {
            return ThreadUtils.decode(0, encoded);
        } catch (IllegalArgumentException e) {
            throw new DecodeException4(e);
        }
    }

    /**
     * Turns one encrypted directory entry name into its plain name. pathPrefix goes through
     * encryptedVolume.decryptPath and is used to locate long-name sidecar files; iv goes to the
     * cipher. With plaintext names the input comes back unchanged.
     */
    public static java.lang.String decryptName(java.lang.Object volume, java.lang.String encryptedName, java.lang.String pathPrefix, byte[] iv)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
        EncryptedVolume encryptedVolume = (EncryptedVolume) volume;
        java.lang.String pathPrefix2 = encryptedVolume.decryptPath(pathPrefix);
        NameTransform transform = encryptedVolume.nameTransform;
        ConfigFileSource source = encryptedVolume.config;
        // Decides how failures are reported: with the header's hkdf flag set, a name that cannot
        // be decrypted becomes a "[corrupt:<name>]" marker instead of null.
        boolean hkdfEnabled = encryptedVolume.header.hkdf;
        java.lang.String decryptedName = encryptedName;
        if (!transform.plaintextNames) {
            // Volume metadata files map to null, so they never appear as plain entries.
            if (encryptedName.equals("gocryptfs.diriv") ||
            encryptedName.equals("gocryptfs.conf") ||
            encryptedName.equals("gocryptfs.conf.lnk")) {
                decryptedName = null;
            } else {
                try {
                    // A long-name entry keeps its real ciphertext in a sibling file named after it
                    // plus ".name", and that sidecar itself maps to null.
                    if (transform.longNames && encryptedName.startsWith("gocryptfs.longname.")) {
                        if (encryptedName.endsWith(".name")) {
                            decryptedName = null;
                        } else {
                            // The sidecar path is the volume root joined with the directory path
                            // returned by decryptPath.
                            java.io.InputStream inputStream = source.openStream(StringUtils2.joinPath(source.rootPath, pathPrefix2 + "/" + encryptedName + ".name"));
                            if (inputStream == null) {
                                // A missing sidecar lands in the outer catch and becomes the
                                // corrupt marker or null, depending on hkdfEnabled.
                                throw new IOException();
                            }
                            try {
                                java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
                                byte[] buffer = new byte[4096];
                                // Reads the whole sidecar in 4096-byte chunks; trim then drops a
                                // trailing newline or spaces around the stored text.
                                while (true) {
                                    int chunkSize = inputStream.read(buffer);
                                    if (chunkSize == -1) {
                                        break;
                                    }
                                    baos.write(buffer, 0, chunkSize);
                                }
                                decryptedName = new java.lang.String(baos.toByteArray(), Charsets2.CONTENT).trim();
                            } finally {
                                IoUtils.closeQuietly(inputStream);
                            }
                        }
                    }
                    byte[] cipherText = null;
                    if (decryptedName != null) {
                        try{
                            // Flags 9 combine Base64.URL_SAFE and Base64.NO_PADDING, so '-' and
                            // '_' are expected and there is no '=' padding. Any decoding error
                            // gives null, and the name is rejected.
                            cipherText = Base64.decode(decryptedName, 9);
                        } catch (Exception e){
                            cipherText = null;
                        }
                    }
                    // An empty decode is rejected, and with EME the ciphertext must be whole
                    // 16-byte blocks: 32 bytes pass, 30 do not.
                    if (!(cipherText == null || cipherText.length == 0 || (transform.useEme && cipherText.length % 16 != 0))) {
                        if (iv == null || iv.length == 0) {
                            // A missing IV is replaced by a 16-byte array, so both cipher paths
                            // always get one.
                            iv = new byte[16];
                        }
                        byte[] plainName;
                        if (transform.useEme) {
                            byte[] eme = NameTransform.emeCrypt(cipherText, iv, transform.emeKey, false);
                            boolean invalid = eme.length == 0 || eme.length % 16 != 0;
                            // reject data whose length is 0 or not a multiple of the block size
                            if (invalid)
                            {
                                plainName = null;
                            }
                            else {
                                // The last byte gives the pad length, which must be 1 to 16.
                                // Example: a 32-byte result ending in three 0x03 bytes yields a
                                // 29-byte name; a final 0x00 or 0x11 rejects it.
                                int padLength = eme[eme.length - 1] & 255;
                                if (padLength < 1 || padLength > 16) {
                                    plainName = null;
                                }
                                else {
                                    // every padding byte must hold the padding length
                                    boolean paddingValid = true;
                                    for (int i = eme.length - padLength; i < eme.length; i++) {
                                        if ((eme[i] & 255) != padLength) {
                                            paddingValid = false;
                                            break;
                                        }
                                    }
                                    plainName = paddingValid ? Arrays.copyOf(eme, eme.length - padLength) : null;
                                }
                            }
                        } else {
                            // Without EME, the SIV routine gets the IV as the only element of a
                            // byte[][]. A null return counts as a failure, the same as a failed
                            // padding check.
                            plainName = ImageCrypto.sivDecrypt(cipherText, new byte[][]{iv}, transform.sivKey);
                        }
                        if (plainName != null) {
                            decryptedName = new java.lang.String(plainName, Charsets2.NAMES);
                        } else if (hkdfEnabled) {
                            // With hkdf, the raw encrypted name is wrapped, so "abc" becomes
                            // "[corrupt:abc]" and the entry stays listed.
                            decryptedName = "[corrupt:" + encryptedName + "]";
                        } else {
                            decryptedName = null;
                        }
                    } else {
                        decryptedName = null;
                    }

                } catch (java.lang.Exception e) {
                    // Any exception, including a missing sidecar or a cipher error, is handled
                    // like a failed decryption.
                    if (hkdfEnabled) {
                        decryptedName = StringUtils.concat3("[corrupt:", encryptedName, "]");
                    } else {
                        decryptedName = null;
                    }

                }
            }
        }

        java.lang.String resultName = decryptedName;
        // Only a non-null name is returned. Null goes to throwException with a mismatch message,
        // and the return null below runs only if that call returns.
        if(resultName != null)
            return resultName;
        DocxValueConverter.throwException("Mismatch in file name");
        return null;
    }

    /**
     * Returns true when a query on uri for just the document_id column yields at least one row.
     * Returns false on a device without document support or when the cursor is null. Query
     * exceptions propagate, and the finally only closes the cursor.
     */
    public static boolean documentExists(android.content.Context context, android.net.Uri uri) {
        if (!DeviceInfo.supportsDocuments()) {
            return false;
        }
        android.database.Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new java.lang.String[]{"document_id"}, null, null, null);
            return (cursor == null || cursor.getCount() <= 0) ? false : true;
        } finally {
            IoUtils.closeQuietly(cursor);
        }
    }

    /**
     * Reads the first row for uri and wraps it in a TreeDocument whose URI is rebuilt from uri and
     * the row's document id. Returns null for a null uri, an unsupported device, an empty result
     * or any failure, except that a SecurityException is rethrown when mReportTreeError is true.
     */
    public static TreeDocument queryDocument(android.content.Context context, android.net.Uri uri, boolean mReportTreeError) {
        if (!DeviceInfo.supportsDocumentTrees() || uri == null) {
            return null;
        }
        android.database.Cursor cursor = null;
        try {
            android.content.ContentResolver contentResolver = context.getContentResolver();
            android.net.Uri buildDocumentUriUsingTree;

            cursor = IoUtils.query(contentResolver, uri, DeviceInfo.supportsDocumentTrees() ? DocProvider.childDocumentProjection : null, null, null, null,0, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Column 0 is the document id, column 1 the MIME type checked against the
                // directory type, and column 4 the display name.
                buildDocumentUriUsingTree = DocumentsContract.buildDocumentUriUsingTree(uri, cursor.getString(0));
                return new TreeDocument(context, buildDocumentUriUsingTree, "vnd.android.document/directory".equals(cursor.getString(1)),
                        cursor.getLong(2), cursor.getLong(3), cursor.getString(4));
            }
            return null;
        } catch (Throwable e) {
            if (mReportTreeError && (e instanceof SecurityException)) {
                throw ((SecurityException) e);
            }
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return null;
    }

    /**
     * Encodes the point in the uncompressed form: byte 4, then X and Y, each right-aligned in
     * coordSize bytes. Example: a 256-bit field gives coordSize (256+7)/8 = 32 and a 65-byte
     * result; a 255-bit field also gives 32.
     */
    public static byte[] encodePoint(java.security.spec.ECPoint point, java.security.spec.EllipticCurve curve) {
        int coordSize = (curve.getField().getFieldSize() + 7) / 8;
        byte[] encoded = new byte[((coordSize * 2) + 1)];
        encoded[0] = (byte) 4;
        byte[] x = point.getAffineX().toByteArray();
        int offset = 0;
        // BigInteger.toByteArray adds a leading zero sign byte when the top bit is set, for
        // example 33 bytes for a 32-byte X. This loop drops that byte and any other leading zero
        // bytes.
        while (x[offset] == (byte) 0) {
            offset++;
        }
        byte[] trimmedX = Arrays.copyOfRange(x, offset, x.length);
        byte[] y = point.getAffineY().toByteArray();
        offset = 0;
        while (y[offset] == (byte) 0) {
            offset++;
        }
        byte[] trimmedY = Arrays.copyOfRange(y, offset, y.length);
        // Right-aligning restores the stripped zeros: a 31-byte X starts at index 2, leaving index
        // 1 as zero padding. Y fills the last bytes of the array.
        java.lang.System.arraycopy(trimmedX, 0, encoded, (coordSize + 1) - trimmedX.length,trimmedX.length);
        java.lang.System.arraycopy(trimmedY, 0, encoded, encoded.length - trimmedY.length, trimmedY.length);
        return encoded;
    }

    /**
     * Returns the value FileSeeker.currentOffset gives for the descriptor. On failure the message
     * is logged and passed to ErrorThrower.throwIoMessage, and 0 is returned only if that call
     * returns.
     */
    public static long getFileSize(android.os.ParcelFileDescriptor parcelFileDescriptor) {
        java.io.FileDescriptor fileDescriptor;
        try {
            fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            return FileSeeker.currentOffset(fileDescriptor);
        }
        catch (Throwable e) {
            AppLogger.errorTagged("RAF_UTIL", e.getMessage());
            ErrorThrower.throwIoMessage(e.getMessage());
            return 0;
        }
    }

    /**
     * Serves "JKS" in any letter case from JksKeyStore and every other type from
     * KeyStore.getInstance, whose KeyStoreException passes through as declared.
     */
    public static KeyStore getKeyStore(java.lang.String keyStoreType)
            throws KeyStoreException {
        if (keyStoreType.equalsIgnoreCase("JKS")) {
            return new JksKeyStore();
        }
        try {
            return KeyStore.getInstance(keyStoreType);
        } catch (RuntimeException e) {
            AppLogger.errorTagged("KSI", StringUtils2.describeError(e));
            // A RuntimeException is logged and rethrown unchanged. sneakyThrow throws by itself,
            // so the outer throw only ends the method without a return value.
            throw LibUtils.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Returns 16 plus an extra that depends on the first flag set, checked in the order aesSiv,
     * xChaCha20Poly1305, gcmIv128: 16, 40 or 32, and 28 when none is set. When several flags are
     * set the earlier one wins, so aesSiv with gcmIv128 gives 16.
     */
    public static int getKeySize(libs.GocryptfsConfig config) {
        if(config.aesSiv) {
            return 16;
        }
        else if (config.xChaCha20Poly1305) {
            return 16 + 24;
        }
        else if (config.gcmIv128) {
            return 16 + 16;
        }
        else {
            return 16 + 12;
        }
    }

    /**
     * Builds the URI of the tree's root document from the tree URI and its document id. Returns
     * null on a device without document trees, or when extracting the id or building the URI
     * throws.
     */
    public static android.net.Uri getRootDocumentUri(android.net.Uri  rootTreeUri) {
        if (DeviceInfo.supportsDocumentTrees()) {
            try {
                return DocumentsContract.buildDocumentUriUsingTree(rootTreeUri, DocumentsContract.getTreeDocumentId(rootTreeUri));
            } catch (Throwable e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Locale.ROOT keeps the result independent of the device language: "TITLE" lowercases to
     * "title" even under a Turkish locale, where the default rules would give a dotless i.
     */
    public static java.lang.String toLowerInvariant(java.lang.String input) {
        return input == null ? null : input.toLowerCase(java.util.Locale.ROOT);
    }

    /**
     * Parses one key or key=value item from a ';' or ','-separated list in source.chars between
     * parseRange.start and parseRange.end, then moves parseRange past it. Example: for a="x;y", b
     * the key is "a", the value is x;y, and the position lands on the space before b.
     */
    public static NameValuePair parseKeyValue(CharSource source, ParseCursor parseRange) {
        boolean expectDelimFlag = false;
        int startPos = parseRange.start;
        int endPos = parseRange.end;
        int pos = startPos;
        // The key ends at the first '=' or separator. If a separator comes first, the key has no
        // value: "flag;x=1" gives key "flag", value null and position 5.
        while (pos < endPos && ((char[])source.chars)[pos] != '=') {
            int i = 0;
            while (i < SEPARATORS.length && ((char[])source.chars)[pos] != SEPARATORS[i]) {
                i++;
            }
            if (i < SEPARATORS.length) {
                expectDelimFlag = true;
                break;
            }
            pos++;
        }

        java.lang.String key;
        // With no '=' before the end, the whole rest is the key and the value is null. Otherwise
        // pos steps past the '=' or separator that stopped the scan. Keys are not trimmed.
        if (pos == endPos) {
            key = source.substring(startPos, endPos);
            expectDelimFlag = true;
        } else {
            key = source.substring(startPos, pos);
            pos++;
        }
        if (expectDelimFlag) {
            parseRange.setPosition(pos);
            return new NameValuePair(key, null);
        }
        boolean insideValue = false;
        boolean hasDelim = false;
        int valStart = pos;
        while (pos < endPos) {
            char currentChar = ((char[])source.chars)[pos];
            // A quote switches quoted mode on or off unless it is escaped, and separators inside
            // quotes do not end the value.
            if (currentChar == '"' && !hasDelim) {
                insideValue = !insideValue;
            }
            if (!insideValue && !hasDelim) {
                for (char separator : SEPARATORS) {
                    if (currentChar == separator) {
                        expectDelimFlag = true;
                        break;
                    }
                }
            }
            if (expectDelimFlag) {
                break;
            }
            // A backslash inside quotes escapes the next character: hasDelim is set for one step,
            // so that character neither toggles quotes nor ends the value. The backslash stays in
            // the returned value.
            hasDelim = hasDelim ? false : insideValue && currentChar == '\\';
            pos++;
        }
        endPos = pos;
        pos = valStart;
        // Trims surrounding whitespace, then removes one pair of enclosing quotes if at least two
        // characters remain, so "" becomes an empty string.
        while (pos < endPos && ByteOrder2.isWhitespace(((char[])source.chars)[pos])) {
            pos++;
        }
        int valEnd = endPos;
        while (valEnd > pos && ByteOrder2.isWhitespace(((char[])source.chars)[valEnd - 1])) {
            valEnd--;
        }
        if (valEnd - pos >= 2 && ((char[])source.chars)[pos] == '"' && ((char[])source.chars)[valEnd - 1] == '"') {
            pos++;
            valEnd--;
        }
        if (pos < 0) {
            throw new IndexOutOfBoundsException();
        }
        if (valEnd > source.length) {
            throw new IndexOutOfBoundsException();
        }
        if (pos > valEnd) {
            throw new IndexOutOfBoundsException();
        }
        java.lang.String value = new java.lang.String((char[])source.chars, pos, valEnd - pos);
        // When a separator ended the value, the position skips past it; at the end of the range it
        // stays at the end.
        parseRange.setPosition(expectDelimFlag ? endPos + 1 : endPos);
        return new NameValuePair(key, value);

    }

    /**
     * Reads up to length bytes into buf at offset with Os.read and returns the count, which is 0
     * at end of file. Failures are logged and passed to ErrorThrower.throwIoMessage; the trailing
     * 0 is reached only if that call returns.
     */
    public static int readFd(android.os.ParcelFileDescriptor parcelFileDescriptor, byte[] buf, int offset, int length) {
        java.io.FileDescriptor fileDescriptor;
        try {
            fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            return android.system.Os.read(fileDescriptor, buf, offset, length);
        }
        catch (Throwable e) {
            AppLogger.errorTagged("RAF_UTIL", e.getMessage());
            ErrorThrower.throwIoMessage(e.getMessage());
        }
        return 0;
    }

    /**
     * Passes length to FileSeeker.seekTo for the descriptor; resizeFile uses it after truncating.
     * Failures are logged and go to ErrorThrower.throwIoMessage.
     */
    public static void setFdLength(android.os.ParcelFileDescriptor parcelFileDescriptor, long length) {
        java.io.FileDescriptor mFd;
        try {
            mFd = parcelFileDescriptor.getFileDescriptor();
            FileSeeker.seekTo(mFd, length);
        }
        catch (Throwable e) {
            AppLogger.errorTagged("RAF_UTIL", e.getMessage());
            ErrorThrower.throwIoMessage(e.getMessage());
        }
    }

    /**
     * Sets the file length with ftruncate, which can shrink or extend the file. A negative length
     * goes to throwIllegalArgumentMessage and a truncate failure to throwIoMessage, each followed
     * by a return so nothing after it runs. Mode "rws" also syncs the descriptor, and a sync
     * failure is only logged.
     */
    public static void resizeFile(android.os.ParcelFileDescriptor parcelFileDescriptor, long l, java.lang.String mMode) {
        if (l < 0) {
            ErrorThrower.throwIllegalArgumentMessage("newLength < 0");
            return;
        }
        java.io.FileDescriptor fileDescriptor;
        try {
            fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            android.system.Os.ftruncate(fileDescriptor, l);
        }
        catch (Throwable e) {
            AppLogger.errorTagged("RAF_UTIL", e.getMessage());
            ErrorThrower.throwIoMessage(e.getMessage());
            return;
        }
        // getFileSize reports FileSeeker.currentOffset, so a value past the new length is brought
        // back to it. Truncating to 100 with 150 reported calls setFdLength with 100.
        if (getFileSize(parcelFileDescriptor) > l) {
            setFdLength(parcelFileDescriptor, l);
        }
        if (mMode.equals("rws")) {
            try {
                fileDescriptor.sync();
            } catch (Throwable e) {
                AppLogger.errorWithThrowable("RAF_UTIL", "SYNC",e);
            }
        }
    }

    /**
     * Formats number as hex without leading zeros, padding the low word to 8 digits only when a
     * high word is printed. Examples: 255 gives "ff", and 0x1000000ff gives "1" then "000000ff",
     * that is "1000000ff". Values from 2^31 to 2^32-1 print as unsigned 32-bit hex, so 4294967295
     * gives "ffffffff".
     */
    public static java.lang.String toPaddedHex(long number) {
        StringBuffer result = new StringBuffer();
        java.lang.String s = Integer.toHexString((int) number);
        if (number > 4294967295L) {
            result.append(Integer.toHexString((int) (number >> 32)));
            for (int count = s.length(); count < 8; count++) {
                result.append('0');
            }
        }
        result.append(s);
        return result.toString();
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked because T is erased, so any Throwable, checked or not, is thrown
        // as it is.
        throw (T) thrown;
    }
}

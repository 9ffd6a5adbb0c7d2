/*
 * Reads ZIP archive metadata: readCentralDirectory finds the end-of-central-directory record by
 * scanning ever larger tail chunks of the source, follows the ZIP64 locator and end record when
 * one is present, then walks every central directory entry into an ArchiveEntry. Each entry's
 * extra field is split by readExtraRecords, and its ZIP64 and AES records are folded in by
 * applyZip64Extra and findAesExtra; readLocalFileHeader does the same for a single local header. A
 * second group loads an XML volume config, derives a PBKDF2 key from a password and uses it to
 * decrypt and check the volume key: derivePbkdf2Key yields exactly the keySize/8 + 16 bytes that
 * decryptVolumeKey splits into AES key and IV, and both read fields that parseEncFsConfig fills.
 * Smaller helpers percent-decode URL text, build plain request bodies from strings or bytes, and
 * read little-endian integers through caller-supplied scratch arrays. Instances are abstract
 * request bodies whose length and output are left to subclasses.
 */
package libs;

import android.util.Log;

import com.fenbemex.AppImpl;
import com.fenbemex.providers.DocProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds static helpers apart from the request-body members at the end, which subclasses complete.
 */
public abstract class MapHelper {
    /**
     * Lower-case nibble-to-character table used by toHexString, indexed by a value from 0 to 15.
     */
    public static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Looks only at the first extra record with header id 1, skipping null and other records, and
     * reads its fields in a fixed order: 8 bytes into end, 8 into start, 8 into total, then 4 into
     * parts. A field is present only when its matching argument has all ones in its low 16 bits,
     * and each later field is read only while the running offset is below dataSize. Returns null
     * when there is no such record, when its dataSize is 0, or when no argument flags a field.
     */
    public static RangeState parseZip64Extra(List list, long j, long j2, long j3, int i) {
        Iterator it = list.iterator();
        while (it.hasNext()) {
            ExtraRecord extraRecord = (ExtraRecord) it.next();
            if (extraRecord == null || extraRecord.headerId != 1) {
                continue;
            }
            // applyZip64Extra treats -1 in a result field as not read, so fields skipped here must
            // keep that value from the constructor.
            RangeState rangeState = new RangeState((byte) 1);
            byte[] bArr = extraRecord.data;
            if (extraRecord.dataSize > 0) {
                int i2 = 0;
                int i3 = 0;
                byte[] bArr2 = new byte[8];
                byte[] bArr3 = new byte[4];
                // Example: an uncompressed size of 4294967295 has low 16 bits 65535, so bytes 0..7
                // become end and the offset moves to 8; a compressed size of 1000 does not match,
                // so a flagged local header offset is read next from bytes 8..15.
                if ((65535 & j) == 65535 && extraRecord.dataSize > 0) {
                    System.arraycopy(bArr, 0, bArr2, 0, 8);
                    rangeState.end = ImageCrypto.readLongLE(bArr2);
                    i3 = 8;
                    i2 = 1;
                }
                // Each field starts at the running offset i3, so the record holds only the flagged
                // fields, packed in this order with nothing between them.
                if ((65535 & j2) == 65535 && i3 < extraRecord.dataSize) {
                    System.arraycopy(bArr, i3, bArr2, 0, 8);
                    rangeState.start = ImageCrypto.readLongLE(bArr2);
                    i3 += 8;
                    i2 = 1;
                }
                if ((65535 & j3) == 65535 && i3 < extraRecord.dataSize) {
                    System.arraycopy(bArr, i3, bArr2, 0, 8);
                    rangeState.total = ImageCrypto.readLongLE(bArr2);
                    i3 += 8;
                    i2 = 1;
                }
                // The disk number is the last possible field and only 4 bytes long, so i3 is not
                // advanced after it.
                if ((i & 65535) == 65535 && i3 < extraRecord.dataSize) {
                    System.arraycopy(bArr, i3, bArr3, 0, 4);
                    rangeState.parts = ImageCrypto.readIntLE(bArr3);
                    i2 = 1;
                }
                // i2 records whether any field was read at all.
                if (i2 != 0) {
                    return rangeState;
                }
            }
            // Reached when the record is empty or flags nothing; later records are not searched
            // and null is returned.
            break;
        }
        return null;
    }

    /**
     * Starts a background thread running Codec((byte) 4) only when DeviceInfo.isEnabled() holds
     * both before and after AppImpl.storage is touched; any Throwable from creating or starting
     * the thread is swallowed, so callers see no failure.
     */
    public static void startWorkerThread() {
        if (DeviceInfo.isEnabled()) {
            String str = DocProvider.authority;
            // getClass() throws NullPointerException here when AppImpl.storage is null, before any
            // thread is started.
            AppImpl.storage.getClass();
            if (DeviceInfo.isEnabled()) {
                try {
                    new Thread(new Codec((byte) 4)).start();
                } catch (Throwable unused) {
                }
            }
        }
    }

    /**
     * Reads four bytes in the buffer's current byte order and advances its position by 4; masking
     * with 4294967295 turns a negative int into its unsigned value, e.g. -1 becomes 4294967295.
     */
    public static long readUInt32(ByteBuffer byteBuffer) {
        return byteBuffer.getInt() & 4294967295L;
    }

    /**
     * Same for two bytes: a short of -1 masks to 65535.
     */
    public static int readUInt16(ByteBuffer byteBuffer) {
        return byteBuffer.getShort() & 65535;
    }

    /**
     * Chooses the charset for encoding str: the one named by the media type's charset parameter
     * when Charset.forName accepts it, otherwise Charsets2.defaultCharset. An unknown name makes
     * forName throw an IllegalArgumentException subclass, which is ignored; the media type is then
     * re-parsed with '; charset=utf-8' appended to its string form, and a failed parse leaves the
     * body with no media type.
     */
    public static PlainRequestBody createBodyFromString(HttpClient2 httpClient2, String str) {
        Charset charsetQuery = Charsets2.defaultCharset;
        if (httpClient2 != null) {
            Charset charsetQueryUtf8 = null;
            try {
                if (httpClient2.charset != null) {
                    charsetQueryUtf8 = Charset.forName(httpClient2.charset);
                }
            } catch (IllegalArgumentException unused) {
            }
            // In this branch the text is still encoded with Charsets2.defaultCharset; only the
            // media type changes.
            if (charsetQueryUtf8 == null) {
                try {
                    httpClient2 = HttpClient2.parse(httpClient2 + "; charset=utf-8");
                } catch (IllegalArgumentException unused2) {
                    httpClient2 = null;
                }
            } else {
                charsetQuery = charsetQueryUtf8;
            }
        }
        // StringUtils.getBytesOrNull does the encoding, and the resulting bytes are passed on
        // whole.
        return createBodyFromBytes(httpClient2, StringUtils.getBytesOrNull(str, charsetQuery));
    }

    /**
     * Wraps the whole array, with offset 0 and a count equal to its length; bArr must be non-null
     * because its length is read first, and the bounds test is the general offset/count form,
     * which rejects a negative offset or a count running past the end.
     */
    public static PlainRequestBody createBodyFromBytes(HttpClient2 httpClient2, byte[] bArr) {
        int length = bArr.length;
        long j = length;
        byte[] bArr2 = IoUtils2.emptyBytes;
        if ((0 | j) < 0 || length > j - 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return new PlainRequestBody(httpClient2, length, bArr);
    }

    /**
     * Decodes percent-escapes into bytes, collects consecutive escaped bytes in one buffer and
     * decodes them together with charset so multi-byte sequences survive; any literal character
     * first flushes the pending bytes. With z true '+' becomes a space, otherwise it stays '+'.
     * Example with UTF-8 and z true: 'a%C3%A9+b' copies 'a', buffers C3 and A9, flushes them as
     * 'é' when '+' arrives, then adds ' ' and 'b', giving 'aé b'.
     */
    public static String urlDecode(String str, boolean z, Charset charset) {
        int i;
        int iDigit;
        StringBuilder sb = new StringBuilder(str.length());
        CharsetDecoder charsetDecoderNewDecoder = charset.newDecoder();
        // Malformed byte runs are replaced with U+FFFD by the decoder itself, while unmappable
        // ones raise an exception that flushDecoder turns into a single U+FFFD.
        CharsetDecoder charsetDecoderOnMalformedInput = charsetDecoderNewDecoder.onMalformedInput(CodingErrorAction.REPLACE);
        CharsetDecoder charsetDecoder = charsetDecoderOnMalformedInput.replaceWith("\ufffd").onUnmappableCharacter(CodingErrorAction.REPORT);
        // Each decoded byte costs three input chars, so the input length is more than enough
        // capacity.
        ByteBuffer byteBufferAllocate = ByteBuffer.allocate(str.length());
        int i2 = 0;
        while (i2 < str.length()) {
            int iCharAt = str.charAt(i2);
            i2++;
            // 37 is '%' and 43 is '+'; every other char is copied through as it is.
            if (iCharAt != 37) {
                if (iCharAt != 43) {
                    flushDecoder(sb, charsetDecoder, byteBufferAllocate);
                    sb.append((char) iCharAt);
                } else {
                    flushDecoder(sb, charsetDecoder, byteBufferAllocate);
                    StringBuilder sb2 = sb;
                    if (z) {
                        iDigit = 32;
                    } else {
                        iDigit = 43;
                    }
                    sb2.append((char) iDigit);
                }
            } else {
                byte b = (byte) 0;
                // Reads exactly two hex digits and builds the byte as high * 16 + low; e.g. '%4A'
                // gives 4 * 16 + 10 = 74.
                for (int i3 = 0; i3 < 2; i3++) {
                    try {
                        // A '%' with fewer than two chars after it ends decoding: pending bytes
                        // are flushed, U+FFFD is appended and the text so far is returned.
                        if (i2 >= str.length()) {
                            throw new URISyntaxException(str, "Unexpected end of string", i2);
                        }
                        i = str.charAt(i2);
                        i2++;
                        // Maps '0'-'9', 'a'-'f' and 'A'-'F' to 0..15 by subtracting 48, 87 or 55;
                        // e.g. 'a' is 97 - 87 = 10, and any other char yields -1.
                        if (48 > i || i > 57) {
                            if (97 > i || i > 102) {
                                if (65 > i || i > 70) {
                                    i = -1;
                                } else {
                                    i += -55;
                                }
                            } else {
                                i += -87;
                            }
                        } else {
                            i += -48;
                        }
                    } catch (URISyntaxException unused) {
                        flushDecoder(sb, charsetDecoder, byteBufferAllocate);
                        sb.append((char) 65533);
                        return sb.toString();
                    }
                    // A non-hex char flushes pending bytes, appends U+FFFD and stops this escape;
                    // that char has already been consumed.
                    if (i < 0) {
                        flushDecoder(sb, charsetDecoder, byteBufferAllocate);
                        sb.append((char) 65533);
                        break;
                    }
                    b = (byte) ((b * 16) + i);
                }
                byteBufferAllocate.put(b);
            }
        }
        // Bytes from a trailing escape are still buffered and need this final flush.
        flushDecoder(sb, charsetDecoder, byteBufferAllocate);
        return sb.toString();
    }

    /**
     * Splits the decoded key data into a 4-byte checksum prefix and the encrypted key after it,
     * and splits bArr, the password-derived key, into a keySize/8-byte AES key followed by a
     * 16-byte IV. The same AES key also keys an HMAC-SHA1 that CipherHelper.decrypt receives and
     * that checks the result. Example: keySize 192 takes the key from bytes 0..24 and the IV from
     * bytes 24..40, the 40 bytes derivePbkdf2Key produces for 192 + 128 bits.
     */
    public static byte[] decryptVolumeKey(EncfsConfig encfsConfig, byte[] bArr) throws MessageException, ConfigException2, CryptoException {
        byte[] bArrI;
        try {
            bArrI = ThreadUtils.decode(0, encfsConfig.encodedKeyData);
        } catch (Exception unused) {
            throw new ConfigException2("Corrupt key data in config");
        }
        // Everything after the first four bytes is the encrypted volume key.
        byte[] bArrK = DeviceInfo.sliceBytes(4, bArrI.length, bArrI);
        int i = encfsConfig.keySize / 8;
        byte[] bArrK2 = DeviceInfo.sliceBytes(0, i, bArr);
        byte[] bArrK3 = DeviceInfo.sliceBytes(i, i + 16, bArr);
        SecretKeySpec secretKeySpec = new SecretKeySpec(bArrK2, "AES");
        // The first four bytes are the stored checksum; they go into the decrypt call and are
        // compared with the MAC of the result.
        byte[] bArrK4 = DeviceInfo.sliceBytes(0, 4, bArrI);
        Mac macGetMac;
        try {
            try {
                macGetMac = Mac.getInstance("HmacSHA1");
            } catch (NoSuchAlgorithmException e) {
                throw new CryptoException(e);
            }
            // An invalid key surfaces as ConfigException2, while a missing HmacSHA1 algorithm
            // surfaces as CryptoException.
            macGetMac.init(new SecretKeySpec(secretKeySpec.getEncoded(), "HmacSHA1"));
        } catch (InvalidKeyException e) {
            throw new ConfigException2(e);
        }
        byte[] bArrC;
        try {
            bArrC = CipherHelper.decrypt(CipherHelper.getCipher(), macGetMac, secretKeySpec, bArrK3, bArrK4, bArrK, bArrK.length);
        } catch (InvalidAlgorithmParameterException e) {
            throw new ConfigException2(e);
        } catch (IllegalBlockSizeException e2) {
            throw new ConfigException2(e2);
        } catch (BadPaddingException e3) {
            throw new ConfigException2(e3);
        }
        // computeMac over the decrypted key with an empty extra input must reproduce the stored
        // four bytes; otherwise MessageException is thrown and no key is returned.
        if (!Arrays.equals(bArrK4, IoUtils.computeMac(macGetMac, bArrC, new byte[0]))) {
            throw new MessageException("Volume key checksum mismatch");
        }
        return bArrC;
    }

    /**
     * Runs PBKDF2 with HMAC-SHA1 over the password str, the decoded salt and kdfIterations, asking
     * for keySize + 128 bits so the output carries both the AES key and the 16-byte IV that
     * decryptVolumeKey splits off; e.g. keySize 192 yields 320 bits, 40 bytes. Undecodable salt
     * throws ConfigException2, while any failure during derivation is logged and returns null.
     */
    public static byte[] derivePbkdf2Key(EncfsConfig encfsConfig, String str, TypedHelper typedHelper) throws ConfigException2 {
        byte[] bArrI;
        try {
            bArrI = ThreadUtils.decode(0, encfsConfig.saltData);
        } catch (Exception unused) {
            throw new ConfigException2("Corrupt salt data in config");
        }
        int i = encfsConfig.kdfIterations;
        int i2 = encfsConfig.keySize;
        // getClass() throws NullPointerException when typedHelper is null, before the key factory
        // is requested.
        typedHelper.getClass();
        try {
            // The 8-bit variant name is requested when DeviceInfo.supports8bitPbkdf2() reports
            // support; both names take the same key spec.
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(DeviceInfo.supports8bitPbkdf2() ? "PBKDF2WithHmacSHA1And8bit" : "PBKDF2WithHmacSHA1");
            i2 += 128;
            return secretKeyFactory.generateSecret(new PBEKeySpec(str.toCharArray(), bArrI, i, i2)).getEncoded();
        } catch (Throwable e) {
            Log.e("PBKDF2", StringUtils.formatThrowable(e));
            return null;
        }
    }

    /**
     * True for the same reference, including two nulls; false when only obj is null; otherwise
     * obj.equals decides, including the case where obj2 is null.
     */
    public static boolean objectsEqual(Object obj, Object obj2) {
        if (obj == obj2) {
            return true;
        }
        if (obj == null || !obj.equals(obj2)) {
            return false;
        }
        return true;
    }

    /**
     * Decodes every byte written to byteBuffer since the last flush, appends the text to sb, then
     * leaves the buffer empty and writable again up to full capacity; with no pending bytes it
     * does nothing.
     */
    public static void flushDecoder(StringBuilder sb, CharsetDecoder charsetDecoder, ByteBuffer byteBuffer) {
        if (byteBuffer.position() == 0) {
            return;
        }
        ((Buffer) byteBuffer).flip();
        try {
            // decode reads from position to limit, which flip has set to exactly the pending
            // bytes.
            sb.append(charsetDecoder.decode(byteBuffer));
        } catch (CharacterCodingException unused) {
            // A coding error on unmappable input costs the whole pending run, which becomes one
            // U+FFFD.
            sb.append((char) 65533);
        } catch (Throwable th) {
            ((Buffer) byteBuffer).flip();
            ((Buffer) byteBuffer).limit(byteBuffer.capacity());
            // The buffer is reset before rethrowing, so a caller that catches the error can still
            // reuse it.
            throw th;
        }
        ((Buffer) byteBuffer).flip();
        ((Buffer) byteBuffer).limit(byteBuffer.capacity());
    }

    /**
     * Returns the value of the node's first child, normally its text; a node with no children
     * makes item(0) return null and this call throw NullPointerException.
     */
    public static String getNodeText(Node node) {
        return node.getChildNodes().item(0).getNodeValue();
    }

    /**
     * False for null, empty or whitespace-only text; trim strips chars up to U+0020, so a string
     * of spaces and tabs counts as blank.
     */
    public static boolean isNotBlank(String str) {
        if (str == null || str.trim().isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Allocates one byte more than the char count and copies as many encoded bytes as there are
     * chars, leaving the last byte zero. Assumes Encodings.defaultCharset yields at least one byte
     * per char: 'abc' encoded to three bytes gives a four-byte array ending in 0, while fewer
     * bytes than chars makes arraycopy throw.
     */
    public static byte[] toNullTerminatedBytes(String str) {
        byte[] bArr = new byte[str.length() + 1];
        System.arraycopy(str.getBytes(Encodings.defaultCharset), 0, bArr, 0, str.length());
        return bArr;
    }

    /**
     * Starts from fixed defaults, then overwrites them from the element children of the first
     * <cfg> element, ignoring unknown element names and non-element nodes. Integer fields go
     * through Integer.parseInt, so non-numeric text throws NumberFormatException; saltData and
     * encodedKeyData are kept as text for derivePbkdf2Key and decryptVolumeKey to decode.
     */
    public static EncfsConfig parseEncFsConfig(InputStream inputStream) throws IOException, ParserConfigurationException, ConfigException2, SAXException {
        EncfsConfig encfsConfig = new EncfsConfig();
        encfsConfig.nameAlgorithm = 0;
        encfsConfig.keySize = 192;
        encfsConfig.blockSize = 1024;
        encfsConfig.uniqueIV = true;
        encfsConfig.chainedNameIV = true;
        encfsConfig.allowHoles = true;
        encfsConfig.kdfIterations = 5000;
        encfsConfig.blockMACBytes = 0;
        encfsConfig.blockMACRandBytes = 0;
        encfsConfig.externalIVChaining = false;
        // External general and parameter entities are switched off where the parser supports those
        // features; otherwise parsing goes ahead with the factory's defaults.
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        try {
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException unused) {
            // the parser doesn't support these features
        }
        Document document = documentBuilderFactory.newDocumentBuilder().parse(inputStream);
        // normalize merges adjacent text nodes, so getNodeText sees each value as a single first
        // child.
        document.getDocumentElement().normalize();
        Node cfgNode = document.getElementsByTagName("cfg").item(0);
        NodeList childNodes = cfgNode == null ? null : cfgNode.getChildNodes();
        // A missing <cfg>, or one with no child nodes at all, is rejected before any field is
        // read.
        if (childNodes == null || childNodes.getLength() == 0) {
            throw new ConfigException2("<cfg> element not present in config file");
        }
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node nodeItem = childNodes.item(i);
            // Node type 1 is ELEMENT_NODE, so whitespace text between elements is skipped.
            if (nodeItem.getNodeType() == 1) {
                String nodeName = nodeItem.getNodeName();
                // getClass() throws NullPointerException before the switch if the name is null.
                nodeName.getClass();
                switch (nodeName) {
                    case "blockMACBytes":
                        encfsConfig.blockMACBytes = Integer.parseInt(getNodeText(nodeItem));
                        break;
                    case "keySize":
                        encfsConfig.keySize = Integer.parseInt(getNodeText(nodeItem));
                        break;
                    case "blockSize":
                        encfsConfig.blockSize = Integer.parseInt(getNodeText(nodeItem));
                        break;
                    case "nameAlg":
                        // Every child named 'name' is matched in turn, so when several appear the
                        // last one wins.
                        NodeList childNodes2 = nodeItem.getChildNodes();
                        for (int i2 = 0; i2 < childNodes2.getLength(); i2++) {
                            Node nodeItem2 = childNodes2.item(i2);
                            if (nodeItem2.getNodeName().equals("name")) {
                                String nodeText = getNodeText(nodeItem2);
                                try {
                                    // Tries ids 0 to 3 against 'nameio/block', 'nameio/block32',
                                    // 'nameio/stream' and 'nameio/null' in that order, ignoring
                                    // case; e.g. 'NameIO/Stream' sets nameAlgorithm to 2.
                                    int[] iArr = {0, 1, 2, 3};
                                    int i3 = 0;
                                    while (true) {
                                        if (i3 < 4) {
                                            int i4 = iArr[i3];
                                            String algorithmName = i4 != 0
                                                    ? i4 != 1 ? i4 != 2 ? "nameio/null" : "nameio/stream"
                                                    : "nameio/block32" : "nameio/block";
                                            if (algorithmName.equalsIgnoreCase(nodeText)) {
                                                encfsConfig.nameAlgorithm = i4;
                                                break;
                                            } else {
                                                i3++;
                                            }
                                        } else {
                                            // No match among the four names is rethrown below as
                                            // ConfigException2 quoting the text.
                                            throw new IllegalArgumentException("could not parse: " + nodeText);
                                        }
                                    }
                                } catch (IllegalArgumentException unused) {
                                    throw new ConfigException2(StringBuilders.concat("Unknown name algorithm in config file: ", nodeText));
                                }
                            }
                        }
                        break;
                    case "saltData":
                        encfsConfig.saltData = getNodeText(nodeItem);
                        break;
                    case "saltLen":
                        encfsConfig.saltLen = Integer.parseInt(getNodeText(nodeItem));
                        break;
                    case "kdfIterations":
                        encfsConfig.kdfIterations = Integer.parseInt(getNodeText(nodeItem));
                        break;
                    // creator is only logged, and version is read but not stored.
                    case "creator":
                        AppLogger.infoTagged("EncFS", "Creator > " + getNodeText(nodeItem));
                        break;
                    case "version":
                        getNodeText(nodeItem);
                        break;
                    case "encodedKeyData":
                        encfsConfig.encodedKeyData = getNodeText(nodeItem);
                        break;
                    case "encodedKeySize":
                        encfsConfig.encodedKeySize = Integer.parseInt(getNodeText(nodeItem));
                        break;
                    // Boolean flags: any integer other than 1, including 0 and 2, gives false.
                    case "uniqueIV":
                        encfsConfig.uniqueIV = Integer.parseInt(getNodeText(nodeItem)) == 1;
                        break;
                    case "blockMACRandBytes":
                        encfsConfig.blockMACRandBytes = Integer.parseInt(getNodeText(nodeItem));
                        break;
                    case "externalIVChaining":
                        encfsConfig.externalIVChaining = Integer.parseInt(getNodeText(nodeItem)) == 1;
                        break;
                    case "chainedNameIV":
                        encfsConfig.chainedNameIV = Integer.parseInt(getNodeText(nodeItem)) == 1;
                        break;
                    case "allowHoles":
                        encfsConfig.allowHoles = Integer.parseInt(getNodeText(nodeItem)) == 1;
                        break;
                }
            }
        }
        return encfsConfig;
    }

    /**
     * Narrows the long with IoUtils.toInt before setting the position; ByteBuffer.position throws
     * IllegalArgumentException for a negative position or one beyond the limit.
     */
    public static void setBufferPosition(ByteBuffer byteBuffer, long j) {
        byteBuffer.position(IoUtils.toInt(j));
    }

    /**
     * Writes each byte as two lower-case hex digits with pairs separated by one space; the & 15
     * masks drop the sign extension of negative bytes, so {10, -1} gives '0a ff', and an empty
     * array gives ''.
     */
    public static String toHexString(byte[] bArr) {
        int length = bArr.length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            byte b = bArr[i];
            if (sb.length() > 0) {
                sb.append(' ');
            }
            char[] cArr = hexDigits;
            sb.append(cArr[(b >> 4) & 15]);
            sb.append(cArr[b & 15]);
        }
        return sb.toString();
    }

    /**
     * Returns the first non-null record with header id 39169 decoded into a new record object, or
     * null when the list is null or holds none. Data is read at fixed offsets: bytes 0-1 as vendor
     * version, bytes 2-3 as vendor id text, byte 4 as key strength from 0 to 255, then the
     * compression method from offset 5 via ImageCrypto.readUnsignedShortLE.
     */
    public static WinZipAesExtra findAesExtra(List list) {
        if (list != null) {
            Iterator it = list.iterator();
            ExtraRecord extraRecord;
            do {
                if (!it.hasNext()) {
                    return null;
                }
                extraRecord = (ExtraRecord) it.next();
            } while (extraRecord == null || extraRecord.headerId != 39169);
            byte[] bArr = extraRecord.data;
            if (bArr != null) {
                WinZipAesExtra buf = new WinZipAesExtra();
                buf.headerId = 39169L;
                buf.dataSize = extraRecord.dataSize;
                // The low byte comes first; e.g. bytes 02 00 give vendor version 2.
                buf.vendorVersion = (bArr[0] & 255) | ((bArr[1] & 255) << 8);
                byte[] bArr2 = new byte[2];
                System.arraycopy(bArr, 2, bArr2, 0, 2);
                // new String decodes the two id bytes with the platform default charset.
                buf.vendorId = new String(bArr2);
                buf.keyStrength = bArr[4] & 255;
                buf.compressionMethod = ImageCrypto.readUnsignedShortLE(5, bArr);
                return buf;
            }
            // A matching record that has no data is reported through LongReducer.throwRuntime.
            LongReducer.throwRuntime("Corrupted AES extra data records");
        }
        return null;
    }

    /**
     * Fills zipArchive from an archive of length j that zipSourceFactory.open(offset, str2) reads
     * from any offset: first the end record from a tail buffer, then the ZIP64 locator just before
     * it and, if present, the ZIP64 end record, then each central directory entry from the
     * directory's start offset. entryFilter may end the walk at the first entry it accepts, which
     * is left in headers.value. Failures are rethrown unchecked through sneakyThrow, mostly as
     * CheckException.
     */
    public static void readCentralDirectory(ZipInfo zipArchive, String str, EntryReader zipSourceFactory, String str2, long j, EntryFilter entryFilter) {
        try {
            // The first tail read is 64 KiB for remote paths and 8 KiB otherwise, never more than
            // the archive length, and each failed pass grows the read by the same step.
            int iMin = (int) Math.min(VolumeRegistry.isRemotePath(str) ? 65536L : 8192L, j);
            int i3 = iMin;
            int i4 = -1;
            byte[] bArrOld = null;
            int i2 = 0;
            // read growing chunks from the end until the end of central directory record is found
            while (i4 == -1) {
                long l1 = i3;
                // The tail read may not exceed 1 MiB (1048576 bytes) or the archive length; beyond
                // either, CheckException with code 6 is thrown.
                if (l1 > j || l1 > 1048576L) {
                    throw new CheckException("Zip headers not found! BUFF:" + i3 + ", SIZE:" + j, 6);
                }
                try {
                    // The buffer size equals min(j, l1) and is read from offset j - i5, so the
                    // buffer always ends at the archive's last byte.
                    int i5 = (int) Math.min(j, l1) * 1024 / 1024;
                    if (i5 > j) {
                        throw new IOException("bufferSize > size");
                    }
                    CountingInputStream tailStream = zipSourceFactory.open(j - i5, str2);
                    try {
                        bArrOld = ThreadUtils.readBytes(tailStream, i5);
                    } finally {
                        IoUtils.closeQuietly(tailStream);
                    }
                } catch (Throwable e) {
                    throw new CheckException(e, null);
                }
                // The scan starts 22 bytes before the buffer end, the size of an end record with
                // no comment, and i2 lowers that start on later passes so bytes already scanned
                // are skipped.
                i4 = bArrOld.length - 22 - i2;
                if (i4 < 0) {
                    throw new CheckException("Zip headers not found! BUFF:" + i3 + ", LEN:" + i4, 6);
                }
                ByteStream byteStream = null;
                try {
                    byte[] bArr = new byte[4];
                    int pos = i4;
                    // scan backwards for the end of central directory signature
                    for (int i6 = 0; i6 <= i4; i6++) {
                        int signature = ImageCrypto.copyIntoAndRead(bArrOld, pos, bArr);
                        pos--;
                        if (signature == 101010256) {
                            break;
                        }
                    }
                    // After a match at p, pos is p - 1, so i4 = p + 4 is the first byte after the
                    // signature; e.g. an 8192-byte buffer with no comment matches at 8170 and
                    // reading resumes at 8174.
                    i4 = pos + 5;
                    // bArr still holds the last four bytes examined, so a scan that ran out
                    // without a match leaves a non-matching value, and i4 = -1 sends the loop
                    // round again.
                    if (ImageCrypto.readIntLE(bArr) != 101010256) {
                        i4 = -1;
                    } else {
                        byteStream = new ByteStream(bArrOld);
                        IoUtils3.skipFully(byteStream, i4);
                        byte[] bArr2 = new byte[4];
                        byte[] bArr3 = new byte[2];
                        ImageBuffer imageBuffer = new ImageBuffer();
                        imageBuffer.signature = 101010256;
                        // After the signature come: disk number, directory start disk, entries on
                        // this disk (skipped), total entry count into size, directory size,
                        // directory start offset, then the comment length and the comment itself
                        // into data.
                        imageBuffer.diskNumber = readUInt16LE(byteStream, bArr3);
                        imageBuffer.cdStartDisk = readUInt16LE(byteStream, bArr3);
                        readUInt16LE(byteStream, bArr3);
                        imageBuffer.size = readUInt16LE(byteStream, bArr3);
                        imageBuffer.cdSize = readInt32LE(byteStream, bArr2);
                        imageBuffer.position = readUInt32LE(byteStream, bArr2);
                        int iReadUInt16LE = readUInt16LE(byteStream, bArr3);
                        if (iReadUInt16LE > 0) {
                            byte[] bArr4 = new byte[iReadUInt16LE];
                            readFully(byteStream, bArr4);
                            imageBuffer.data = bArr4;
                        } else {
                            imageBuffer.data = null;
                        }
                        // A non-zero disk number marks the archive as split; the ZIP64 record can
                        // override this below.
                        zipArchive.split = imageBuffer.diskNumber > 0;
                        zipArchive.endRecord = imageBuffer;
                    }
                } catch (Exception e) {
                    throw new CheckException(e, null);
                } finally {
                    if (byteStream != null) {
                        // report data left after the end of central directory record
                        try {
                            // Up to 512 bytes past the parsed record are read only to log that
                            // data remains after it; the byte loop has no other effect, and
                            // failures here are ignored.
                            byte[] bArrOld2 = ThreadUtils.readBytes(byteStream, 512);
                            if (bArrOld2 != null && bArrOld2.length > 0) {
                                int length2 = bArrOld2.length;
                                int i7 = 0;
                                for (int i8 = 0; i8 < length2; i8++) {
                                    byte b = bArrOld2[i8];
                                    if (i7 > 100) {
                                        break;
                                    }
                                    i7++;
                                }
                                AppLogger.debugKeyValue("HR", "CD_REMAINED", "true");
                            }
                        } catch (Exception unused) {
                        }
                        IoUtils.closeQuietly(byteStream);
                    }
                }
                // Example with iMin 8192 and a large archive: pass one scans 8170 down to 0 and i2
                // becomes 8171; pass two reads 16384 bytes and starts at 16384 - 22 - 8171 = 8191,
                // exactly the bytes not yet seen. Once i3 is capped at j the next start is -1 and
                // the check above throws; e.g. j = 100 scans from 78, then gets -1.
                i2 = bArrOld.length - 21;
                i3 = Math.min((int) j, i3 + iMin);
            }
            ByteStream byteStream = null;
            Zip64Locator zip64Locator;
            try {
                byteStream = new ByteStream(bArrOld);
                // Backing up 24 bytes passes the 4-byte end signature and the 20-byte locator that
                // would sit just before it: signature, disk number, 8-byte offset of the ZIP64 end
                // record, disk count.
                i4 -= 24;
                IoUtils3.skipFully(byteStream, i4);
                byte[] bArr = new byte[4];
                byte[] bArr2 = new byte[8];
                if (readInt32LE(byteStream, bArr) != 117853008) {
                    zipArchive.hasRange = false;
                    zip64Locator = null;
                } else {
                    zipArchive.hasRange = true;
                    zip64Locator = new Zip64Locator();
                    zip64Locator.diskNumber = readInt32LE(byteStream, bArr);
                    long offset = readInt64LE(byteStream, bArr2);
                    // A negative offset, which comes from a value with its top bit set, is
                    // rejected before it is used to open the source.
                    if (offset < 0) {
                        throw new CheckException("Invalid offset");
                    }
                    zip64Locator.endRecordOffset = offset;
                    zip64Locator.diskCount = readInt32LE(byteStream, bArr);
                }
                zipArchive.zip64Locator = zip64Locator;
            } catch (Exception e) {
                throw new CheckException(StringUtils.describeThrowable(e));
            } finally {
                IoUtils.closeQuietly(byteStream);
            }
            // With a locator, the entry count and directory offset come from the ZIP64 end record
            // instead of the 16-bit and 32-bit fields of the classic record.
            if (zipArchive.hasRange) {
                CountingInputStream countingInputStreamA2 = zipSourceFactory.open(zip64Locator.endRecordOffset, str2);
                RangeState rangeState;
                try {
                    rangeState = new RangeState((byte) 0);
                    byte[] bArr5 = new byte[2];
                    byte[] bArr6 = new byte[4];
                    byte[] bArr7 = new byte[8];
                    // Read into rangeState: start gets the record size field, parts the disk
                    // number, end the total entry count and total the directory start offset; the
                    // version fields, start disk, per-disk count and directory size are read and
                    // dropped.
                    if (readInt32LE(countingInputStreamA2, bArr6) != 101075792) {
                        throw new CheckException("Invalid signature");
                    }
                    rangeState.start = readInt64LE(countingInputStreamA2, bArr7);
                    readUInt16LE(countingInputStreamA2, bArr5);
                    readUInt16LE(countingInputStreamA2, bArr5);
                    rangeState.parts = readInt32LE(countingInputStreamA2, bArr6);
                    readInt32LE(countingInputStreamA2, bArr6);
                    readInt64LE(countingInputStreamA2, bArr7);
                    rangeState.end = readInt64LE(countingInputStreamA2, bArr7);
                    readInt64LE(countingInputStreamA2, bArr7);
                    rangeState.total = readInt64LE(countingInputStreamA2, bArr7);
                    // The size field counts the bytes after itself; subtracting the 44 fixed bytes
                    // leaves the extensible data, of which at most 8192 bytes are consumed.
                    long j2 = rangeState.start - 44;
                    if (j2 > 0) {
                        readFully(countingInputStreamA2, new byte[(int) Math.min(j2, 8192L)]);
                    }
                    zipArchive.range = rangeState;
                } finally {
                    IoUtils.closeQuietly(countingInputStreamA2);
                }
                // A ZIP64 disk number above 0 marks the archive as split, replacing the value from
                // the classic record.
                zipArchive.split = rangeState.parts > 0;
            }
            // The directory is read from the ZIP64 offset when present, otherwise from the classic
            // record's offset, and iIntValue takes the matching entry count.
            CountingInputStream countingInputStreamA = zipSourceFactory.open(zipArchive.hasRange ? zipArchive.range.total : zipArchive.endRecord.position, str2);
            int entryIndex = 0;
            try {
                byte[] bArr8 = new byte[2];
                byte[] bArr9 = new byte[4];
                HeaderHolder zipIndex = new HeaderHolder();
                int iIntValue;
                if (zipArchive.hasRange) {
                    iIntValue = (int) zipArchive.range.end;
                } else {
                    iIntValue = zipArchive.endRecord.size;
                }
                ArrayList arrayList = new ArrayList();
                ArrayList arrayList2 = new ArrayList();
                Thread threadCurrentThread = Thread.currentThread();
                ArrayList arrayList3 = new ArrayList();
                ReflectionInvoker reflectionInvoker = Addons.archive.checkInstalled(null) ? new ReflectionInvoker((byte) 1) : null;
                long j3 = 0;
                byte[] bArr10 = null;
                Charset charset = null;
                while (entryIndex < iIntValue) {
                    // Interruption is polled every fifth entry, so a long walk can be cancelled
                    // with a CheckException wrapping InterruptedException.
                    if (entryIndex % 5 == 0 && threadCurrentThread.isInterrupted()) {
                        throw new CheckException(new InterruptedException());
                    }
                    ArchiveEntry archiveEntry = new ArchiveEntry();
                    archiveEntry.signature = readInt32LE(countingInputStreamA, bArr9);
                    // Each entry must begin with the central directory signature; anything else
                    // aborts with the failing index.
                    if (archiveEntry.signature != 33639248) {
                        throw new CheckException("CD entry not found: " + entryIndex);
                    }
                    archiveEntry.versionMadeBy = readUInt16LE(countingInputStreamA, bArr8);
                    archiveEntry.versionNeeded = readUInt16LE(countingInputStreamA, bArr8);
                    // Bit 11 (2048) of the flags marks a UTF-8 name; bit 0 of the low flag byte,
                    // still held raw in bArr8, marks encryption and also flags the whole index as
                    // encrypted.
                    archiveEntry.isUtf8 = (readUInt16LE(countingInputStreamA, bArr8) & 2048) != 0;
                    if ((bArr8[0] & 1) != 0) {
                        archiveEntry.isEncrypted = true;
                        zipIndex.encrypted = true;
                    }
                    archiveEntry.flagBytes = (byte[]) bArr8.clone();
                    archiveEntry.compressionMethod = readUInt16LE(countingInputStreamA, bArr8);
                    archiveEntry.modTime = readInt32LE(countingInputStreamA, bArr9);
                    archiveEntry.crc = readInt32LE(countingInputStreamA, bArr9);
                    // The scratch arrays are shared across fields, so raw bytes that must be kept
                    // are cloned straight after their read.
                    archiveEntry.crcBytes = (byte[]) bArr9.clone();
                    archiveEntry.compressedSize = readUInt32LE(countingInputStreamA, bArr9);
                    archiveEntry.uncompressedSize = readUInt32LE(countingInputStreamA, bArr9);
                    int iReadUInt16LE2 = readUInt16LE(countingInputStreamA, bArr8);
                    archiveEntry.extraLength = readUInt16LE(countingInputStreamA, bArr8);
                    int iReadUInt16LE3 = readUInt16LE(countingInputStreamA, bArr8);
                    archiveEntry.diskNumberStart = readUInt16LE(countingInputStreamA, bArr8);
                    // Skips the 2-byte internal attributes; the 4-byte external attributes after
                    // them are kept raw.
                    readFully(countingInputStreamA, bArr8);
                    readFully(countingInputStreamA, bArr9);
                    archiveEntry.externalAttributes = (byte[]) bArr9.clone();
                    archiveEntry.localHeaderOffset = 4294967295L & readUInt32LE(countingInputStreamA, bArr9);
                    // The name is read before the extra field and the comment after it, matching
                    // the order of an entry's variable parts.
                    if (iReadUInt16LE2 > 0) {
                        bArr10 = new byte[iReadUInt16LE2];
                        readFully(countingInputStreamA, bArr10);
                    }
                    ArrayList arrayList4 = new ArrayList();
                    readExtraRecords(arrayList4, countingInputStreamA, archiveEntry.extraLength);
                    archiveEntry.extraRecords = arrayList4.size() > 0 ? arrayList4 : null;
                    // ZIP64 values replace the 32-bit sizes, offset and disk number before the AES
                    // record is looked up; an AES record sets encryptionMethod to 99.
                    applyZip64Extra(archiveEntry);
                    if (archiveEntry.extraRecords != null && archiveEntry.extraRecords.size() > 0) {
                        WinZipAesExtra bufFindAesExtra = findAesExtra(archiveEntry.extraRecords);
                        if (bufFindAesExtra != null) {
                            archiveEntry.aesExtra = bufFindAesExtra;
                            archiveEntry.encryptionMethod = 99;
                        }
                    }
                    if (iReadUInt16LE2 > 0) {
                        // a unicode path extra record replaces the stored name
                        Iterator it = arrayList4.iterator();
                        while (it.hasNext()) {
                            ExtraRecord extraRecord = (ExtraRecord) it.next();
                            if (extraRecord.headerId != 28789) {
                                continue;
                            }
                            byte[] bArr11 = extraRecord.data;
                            // Only a record of at least five bytes whose first byte is 1 replaces
                            // the name, with a copy of its data taken by AppUtils3.copyRange; the
                            // record is removed from the list either way.
                            if (bArr11.length >= 5 && bArr11[0] == 1) {
                                bArr10 = AppUtils3.copyRange(bArr11.length, 5, bArr11);
                            }
                            it.remove();
                            break;
                        }
                        Pattern pattern = ZipUtils.backslashPattern;
                        // A name ending in '/' (47) or a backslash (92) marks a directory.
                        archiveEntry.isDirectory = bArr10[bArr10.length - 1] == 47 || bArr10[bArr10.length - 1] == 92;
                        Charset charset2 = zipArchive.charset;
                        // Charset choice: UTF-8 when the flag is set, else the archive-wide
                        // zipArchive.charset, else detection from the name bytes; a detection
                        // error is logged and leaves the charset null.
                        if (archiveEntry.isUtf8) {
                            charset2 = Charsets.UTF_8;
                        } else if (charset2 == null) {
                            try {
                                charset2 = Charsets.toCharset(Charsets.detectCharset(null, bArr10, null), null);
                            } catch (Throwable th5) {
                                AppLogger.errorTagged("Charset", StringUtils.describeThrowable(th5));
                                charset2 = null;
                            }
                        }
                        // The last non-UTF-8 charset seen is remembered, and entries whose charset
                        // stayed null are queued in arrayList3 to receive it after the walk.
                        if (charset2 != null && charset2 != Charsets.UTF_8) {
                            charset = charset2;
                        }
                        if (charset2 == null) {
                            arrayList3.add(archiveEntry);
                        }
                        archiveEntry.nameBytes = bArr10;
                        archiveEntry.charset = charset2;
                    } else {
                        archiveEntry.nameBytes = null;
                        archiveEntry.charset = null;
                    }
                    if (iReadUInt16LE3 > 0) {
                        byte[] bArr12 = new byte[iReadUInt16LE3];
                        readFully(countingInputStreamA, bArr12);
                        // a unicode comment extra record replaces the stored comment
                        Iterator it = arrayList4.iterator();
                        while (it.hasNext()) {
                            ExtraRecord extraRecord2 = (ExtraRecord) it.next();
                            if (extraRecord2.headerId != 25461) {
                                continue;
                            }
                            byte[] bArr13 = extraRecord2.data;
                            if (bArr13.length >= 5 && bArr13[0] == 1) {
                                bArr12 = AppUtils3.copyRange(bArr13.length, 5, bArr13);
                            }
                            it.remove();
                            break;
                        }
                        archiveEntry.comment = bArr12;
                    } else {
                        archiveEntry.comment = null;
                    }
                    // The running total of uncompressed sizes, taken after the ZIP64 correction,
                    // becomes zipArchive.totalSize.
                    j3 += archiveEntry.uncompressedSize;
                    arrayList.add(archiveEntry);
                    // Local header offsets from ZipManager.getLocalOffset are collected apart from
                    // the entry list and sorted later, while the list itself keeps directory
                    // order.
                    arrayList2.add(Long.valueOf(ZipManager.getLocalOffset(archiveEntry)));
                    if (entryFilter != null) {
                        try {
                            // Exceptions from the filter are ignored and the walk continues; an
                            // accepted entry is already in the list, and the walk ends there.
                            if (entryFilter.accepts(archiveEntry)) {
                                zipIndex.value = archiveEntry;
                                break;
                            }
                        } catch (Throwable unused2) {
                        }
                    }
                    entryIndex++;
                }
                zipIndex.entries = arrayList;
                Collections.sort(arrayList2);
                zipIndex.offsets = arrayList2;
                zipArchive.totalSize = j3;
                // After the loop the next four bytes are checked for the digital signature record;
                // its 2-byte length and data are stored only when the length is above zero.
                if (readInt32LE(countingInputStreamA, bArr9) == 84233040) {
                    CharSource charSource = new CharSource((byte) 1);
                    int iReadUInt16LE4 = readUInt16LE(countingInputStreamA, bArr8);
                    charSource.size = iReadUInt16LE4;
                    if (iReadUInt16LE4 > 0) {
                        byte[] bArr14 = new byte[iReadUInt16LE4];
                        readFully(countingInputStreamA, bArr14);
                        charSource.data = bArr14;
                        zipIndex.digitalSignature = charSource;
                    }
                }
                int size2 = zipArchive.endRecord.cdSize;
                zipArchive.headers = zipIndex;
                // Entries left without a charset get the last non-UTF-8 charset found among the
                // others; with none found they stay null.
                if (charset != null) {
                    int size = arrayList3.size();
                    for (int i11 = 0; i11 < size; i11++) {
                        ((ArchiveEntry) arrayList3.get(i11)).charset = charset;
                    }
                }
            } catch (Throwable th6) {
                // Any failure while walking entries is logged with the index reached, the stream
                // is closed, and the error is wrapped in CheckException.
                try {
                    AppLogger.errorTagged("HR", StringUtils.formatThrowable(th6) + " > i:" + entryIndex);
                    throw new CheckException(th6);
                } finally {
                    IoUtils.closeQuietly(countingInputStreamA);
                }
            }
            IoUtils.closeQuietly(countingInputStreamA);
        } catch (Throwable th) {
            // sneakyThrow rethrows without wrapping and without a throws clause; the throw keyword
            // only tells the compiler that control cannot continue.
            throw sneakyThrow(th);
        }
    }

    /**
     * Passes the entry's 32-bit uncompressed size, compressed size, local header offset and disk
     * number to parseZip64Extra, so only those with all ones in their low 16 bits are looked for
     * in the record, then copies back each result field that is not -1 and keeps the RangeState on
     * the entry. Entries with no extra records are left as they are.
     */
    public static void applyZip64Extra(ArchiveEntry archiveEntry) {
        if (archiveEntry.extraRecords == null || archiveEntry.extraRecords.size() <= 0) {
            return;
        }
        RangeState zip64Extra = parseZip64Extra(archiveEntry.extraRecords, archiveEntry.uncompressedSize, archiveEntry.compressedSize, archiveEntry.localHeaderOffset, archiveEntry.diskNumberStart);
        if (zip64Extra != null) {
            archiveEntry.zip64Extra = zip64Extra;
            long j = zip64Extra.end;
            if (j != -1) {
                archiveEntry.uncompressedSize = j;
            }
            long j2 = zip64Extra.start;
            if (j2 != -1) {
                archiveEntry.compressedSize = j2;
            }
            long j3 = zip64Extra.total;
            if (j3 != -1) {
                archiveEntry.localHeaderOffset = j3;
            }
            int i = zip64Extra.parts;
            if (i != -1) {
                archiveEntry.diskNumberStart = i;
            }
        }
    }

    /**
     * Reads i bytes from the stream and splits them in order into records of a 2-byte header id, a
     * 2-byte data size and that many data bytes. Example: i = 20 holding id 1 and size 16 yields
     * one record with 16 data bytes, and the loop ends at offset 4 + 16 = 20.
     */
    public static void readExtraRecords(ArrayList arrayList, InputStream inputStream, int i) throws IOException {
        if (i <= 0) {
            return;
        }
        byte[] bArr = new byte[i];
        IoUtils3.readChunk(inputStream, bArr);
        int iObject = 0;
        while (iObject < i) {
            ExtraRecord extraRecord = new ExtraRecord();
            int iObject2 = iObject;
            int size = 0;
            try {
                extraRecord.headerId = ImageCrypto.readUnsignedShortLE(iObject, bArr);
                iObject2 = iObject + 2;
                size = ImageCrypto.readUnsignedShortLE(iObject2, bArr);
                // A size too large for the whole extra field is reread with its two bytes swapped;
                // if that is still too large, parsing stops and the records already collected are
                // kept.
                if (size + 2 > i) {
                    // the size doesn't fit, so read it big-endian instead
                    short s = (short) ((short) (bArr[iObject2] & 255) << 8);
                    size = (short) (bArr[iObject + 3] & 255 | s);
                    if (size + 2 > i) {
                        return;
                    }
                }
            } catch (Throwable unused) {
                // truncated record: keep what could be read
            }
            // If reading the id or size ran off the end, the record is still added with what was
            // read and size 0, and the offset still advances, so the loop ends.
            extraRecord.dataSize = size;
            iObject2 += 2;
            // Records of size 0 get no data array assigned here.
            if (size > 0) {
                byte[] bArr2 = new byte[size];
                System.arraycopy(bArr, iObject2, bArr2, 0, size);
                extraRecord.data = bArr2;
            }
            iObject = iObject2 + size;
            arrayList.add(extraRecord);
        }
    }

    /**
     * Fills bArr completely and decodes it with ImageCrypto.readIntLE; the array's length decides
     * how many bytes are consumed, and the raw bytes stay in it for the caller.
     */
    public static int readInt32LE(InputStream inputStream, byte[] bArr) {
        readFully(inputStream, bArr);
        return ImageCrypto.readIntLE(bArr);
    }

    /**
     * Reads exactly bArr.length bytes through StreamUtils.readFully; an IOException is replaced by
     * a CheckException with no message or cause.
     */
    public static void readFully(InputStream inputStream, byte[] bArr) {
        try {
            StreamUtils.readFully(inputStream, bArr, 0, bArr.length);
            return;
        } catch (IOException unused) {
        }
        throw new CheckException();
    }

    /**
     * Parses the local header at the stream's position, where j is that header's offset in the
     * archive, and takes values the local header leaves non-positive from the central directory
     * entry archiveEntry. dataOffset is j plus the 30 fixed bytes plus the name and extra lengths;
     * e.g. a header at 1000 with an 8-byte name and no extra puts the data at 1038.
     */
    public static LocalHeader readLocalFileHeader(CountingInputStream countingInputStream, ArchiveEntry archiveEntry, long j) {
        try {
            LocalHeader streamState = new LocalHeader();
            byte[] bArr = new byte[2];
            byte[] bArr2 = new byte[4];
            readFully(countingInputStream, bArr2);
            int intLE = ImageCrypto.readIntLE(bArr2);
            if (intLE == 67324752) {
                streamState.signature = intLE;
                // The flag word is read into bArr, and its low byte b drives the encryption tests
                // below.
                streamState.versionNeeded = readUInt16LE(countingInputStream, bArr);
                readUInt16LE(countingInputStream, bArr);
                byte b = bArr[0];
                if ((b & 1) != 0) {
                    streamState.isEncrypted = true;
                }
                streamState.flagBytes = (byte[]) bArr.clone();
                String binaryString = Integer.toBinaryString(b);
                if (binaryString.length() >= 4) {
                    binaryString.charAt(3);
                }
                streamState.compressionMethod = readUInt16LE(countingInputStream, bArr);
                streamState.modTime = readInt32LE(countingInputStream, bArr2);
                streamState.crc = readInt32LE(countingInputStream, bArr2);
                streamState.compressedSize = readUInt32LE(countingInputStream, bArr2);
                streamState.uncompressedSize = readUInt32LE(countingInputStream, bArr2);
                int iReadUInt16LE2 = readUInt16LE(countingInputStream, bArr);
                int iReadUInt16LE3 = readUInt16LE(countingInputStream, bArr);
                streamState.extraLength = iReadUInt16LE3;
                // 30 is the size of the fixed part read above: 4 signature, 2 version, 2 flags, 2
                // method, 4 time, 4 CRC, 4 + 4 sizes, 2 + 2 lengths.
                int i = iReadUInt16LE2 + 30 + iReadUInt16LE3;
                if (iReadUInt16LE2 > 0) {
                    byte[] bArr3 = new byte[iReadUInt16LE2];
                    readFully(countingInputStream, bArr3);
                    streamState.nameBytes = bArr3;
                } else {
                    streamState.nameBytes = null;
                }
                ArrayList arrayList = new ArrayList();
                readExtraRecords(arrayList, countingInputStream, iReadUInt16LE3);
                if (arrayList.size() <= 0) {
                    arrayList = null;
                }
                streamState.extraRecords = arrayList;
                streamState.dataOffset = j + i;
                if (arrayList != null && arrayList.size() > 0) {
                    // Passing -1 for the offset and disk number also meets the all-ones test, but
                    // only end and start of the result are used.
                    RangeState zip64Extra = parseZip64Extra(streamState.extraRecords, streamState.uncompressedSize, streamState.compressedSize, -1L, -1);
                    if (zip64Extra != null) {
                        long j2 = zip64Extra.end;
                        if (j2 != -1) {
                            streamState.uncompressedSize = j2;
                        }
                        long j3 = zip64Extra.start;
                        if (j3 != -1) {
                            streamState.compressedSize = j3;
                        }
                    }
                }
                if (streamState.extraRecords != null && streamState.extraRecords.size() > 0) {
                    WinZipAesExtra bufFindAesExtra = findAesExtra(streamState.extraRecords);
                    if (bufFindAesExtra != null) {
                        streamState.aesExtra = bufFindAesExtra;
                        streamState.encryptionMethod = 99;
                    }
                }
                // Without an AES record, an encrypted entry gets method 1 when flag bit 6 (64) is
                // set and 0 otherwise.
                if (streamState.isEncrypted && streamState.encryptionMethod != 99) {
                    if ((b & 64) == 64) {
                        streamState.encryptionMethod = 1;
                    } else {
                        streamState.encryptionMethod = 0;
                    }
                }
                // A CRC or size of 0 or less falls back to the central directory value; the CRC is
                // masked to its unsigned form, e.g. an int of -1 becomes 4294967295.
                if (streamState.crc <= 0) {
                    streamState.crc = archiveEntry.crc & 4294967295L;
                }
                if (streamState.compressedSize <= 0) {
                    streamState.compressedSize = archiveEntry.compressedSize;
                }
                if (streamState.uncompressedSize <= 0) {
                    streamState.uncompressedSize = archiveEntry.uncompressedSize;
                }
                return streamState;
            }
            // Any other first four bytes abort with CheckException.
            throw new CheckException("Invalid signature");
        } catch (IOException e) {
            // IOExceptions are passed to ErrorThrower.throwMapped; the null return is reached only
            // if that call returns.
            ErrorThrower.throwMapped(e);
            return null;
        }
    }

    public static long readInt64LE(InputStream inputStream, byte[] bArr) {
        readFully(inputStream, bArr);
        return ImageCrypto.readLongLE(bArr);
    }

    /**
     * Appends four zero bytes to the four read and decodes all eight with ImageCrypto.readLongLE.
     */
    public static long readUInt32LE(InputStream inputStream, byte[] bArr) {
        readFully(inputStream, bArr);
        return ImageCrypto.readLongLE(new byte[]{bArr[0], bArr[1], bArr[2], bArr[3], 0, 0, 0, 0});
    }

    /**
     * Combines the two bytes low first, masking each, so the result is 0..65535; e.g. bytes 34 12
     * give 0x1234 = 4660.
     */
    public static int readUInt16LE(InputStream inputStream, byte[] bArr) {
        readFully(inputStream, bArr);
        return (bArr[0] & 255) | ((bArr[1] & 255) << 8);
    }

    /**
     * Subclasses get FormBody.CONTENT_TYPE as their media type unless they override this.
     */
    public HttpClient2 getMediaType() {
        return FormBody.CONTENT_TYPE;
    }

    /**
     * The body's length and output are left to subclasses; none of the static helpers above call
     * these members.
     */
    public abstract long contentLength() throws IOException;

    public abstract void writeTo(RealBufferedSink dataSink2) throws IOException;

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site and the cast is erased at run time,
        // so a checked throwable leaves without being declared or wrapped; the method never
        // returns normally.
        throw (T) thrown;
    }
}

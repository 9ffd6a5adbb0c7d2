/*
 * Bundles unrelated roles into one class: a one-byte type fixed at construction decides what the
 * untyped state field holds and how the shared interface methods act on it. Byte writes fan out to
 * a digest array, an output stream or nested sinks; crypto lookups use a held provider; cancel and
 * isActive forward through held tasks or nested holders, or stop a held server service. Other
 * instance methods read state as a rope stack, a set of taken short names, a tag directory, a
 * public-key packet or an image page, and fail with ClassCastException when it holds anything
 * else. Static helpers test and build names from the allowed 8.3 character set.
 */
package libs;

import com.fenbemex.services.SFTPServerService;
import com.fenbemex.services.SMBServerService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Stack;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;

public class TaggedHolder implements DataSink, CryptoProviderSource, SelectionListener, TaskControl, ErrorReporter {
    /**
     * Final, so it never changes after construction; it picks the branch taken in write,
     * writeRange, cancel and isActive, and so decides what state must hold.
     */
    public final byte type;

    /**
     * Its runtime type depends on type and on the method used, for example a MessageDigest array
     * for type 3, an OutputStream for 8, a PubKeyPacket for 9, a Stack for 14, or a Provider for
     * the crypto lookups.
     */
    public java.lang.Object state;

    public TaggedHolder(byte b, boolean z) {
        this.type = b;
    }

    /**
     * Generic constructor for any held object and tag; findFirstTag524 uses it to wrap a TagEntry
     * with type 29.
     */
    public TaggedHolder(java.lang.Object obj, byte b) {
        this.type = b;
        state = obj;
    }

    public TaggedHolder(HashSet hashSet) {
        this.type = 23;
        // Stores an unmodifiable view, not a copy, so later changes to the given set still show
        // through state.
        this.state = Collections.unmodifiableSet(hashSet);
    }

    @Override
    public Cipher getCipher(java.lang.String algorithm) throws NoSuchAlgorithmException, NoSuchPaddingException {
        // All five lookups cast state to Provider and ask only that provider for the algorithm,
        // not the installed provider list; a null provider makes these JCA calls throw
        // IllegalArgumentException.
        return Cipher.getInstance(algorithm, (Provider) this.state);
    }

    @Override
    public KeyFactory getKeyFactory(java.lang.String algorithm) throws NoSuchAlgorithmException {
        return KeyFactory.getInstance(algorithm, (Provider) this.state);
    }

    @Override
    public MessageDigest getMessageDigest(java.lang.String algorithm) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(algorithm, (Provider) this.state);
    }

    @Override
    public Signature getSignature(java.lang.String algorithm) throws NoSuchAlgorithmException {
        return Signature.getInstance(algorithm, (Provider) this.state);
    }

    @Override
    public SecretKeyFactory getSecretKeyFactory() throws NoSuchAlgorithmException {
        // The algorithm name is fixed, so the held provider must offer it or
        // NoSuchAlgorithmException is thrown.
        return SecretKeyFactory.getInstance("PBKDF-OpenSSL", (Provider) this.state);
    }

    public TaggedHolder(ByteArrayOutputStream byteArrayOutputStream) {
        this.type = 8;
        // This constructor does not store a null stream; a null argument goes to the helper with
        // the message "out == null".
        if (byteArrayOutputStream != null) {
            this.state = byteArrayOutputStream;
        } else {
            LongReducer.throwNullPointer("out == null");
            throw null;
        }
    }

    public TaggedHolder(PubKeyPacket packet, CastHelper context) {
        this.type = 9;
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        this.state = packet;
        // The fingerprint is computed during construction, so a key with a null or negative RSA
        // component or a missing digest algorithm already fails here.
        computeFingerprint(context);
    }

    public TaggedHolder(PubKeyPacket packet, CastHelper context, int flags) {
        this.type = 9;
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        this.state = packet;
        computeFingerprint(context);
    }

    public TaggedHolder(Charset codec, X509Certificate certificate) {
        this.type = 24;
        this.state = certificate;
    }

    @Override
    public void write(ByteBuffer byteBuffer) throws IOException {
        switch (this.type) {
            case 3:
                // Each digest update consumes the buffer up to its limit, so the position is reset
                // before every digest; all digests see the same bytes and the buffer ends at its
                // limit.
                int position = byteBuffer.position();
                for (MessageDigest messageDigest : (MessageDigest[]) this.state) {
                    ((Buffer) byteBuffer).position(position);
                    messageDigest.update(byteBuffer);
                }
                return;
            case 8:
                OutputStream outputStream = (OutputStream) this.state;
                if (byteBuffer.hasRemaining()) {
                    // Array-backed buffers are written straight from the backing array, adding
                    // arrayOffset because the buffer may start inside a larger array: arrayOffset
                    // 10 with position 4 writes from index 14. The position is then moved to the
                    // limit by hand, since the stream write does not touch the buffer.
                    if (byteBuffer.hasArray()) {
                        byte[] array = byteBuffer.array();
                        int arrayOffset = byteBuffer.arrayOffset();
                        outputStream.write(array, byteBuffer.position() + arrayOffset, byteBuffer.remaining());
                        ((Buffer) byteBuffer).position(byteBuffer.limit());
                        return;
                    } else {
                        // Direct buffers are copied through one scratch array of at most 65536
                        // bytes, so 150000 remaining bytes go out as 65536, 65536 and 18928.
                        int chunkSize = Math.min(byteBuffer.remaining(), 65536);
                        byte[] chunk = new byte[chunkSize];
                        while (byteBuffer.hasRemaining()) {
                            int count = Math.min(byteBuffer.remaining(), chunkSize);
                            byteBuffer.get(chunk, 0, count);
                            outputStream.write(chunk, 0, count);
                        }
                        return;
                    }
                }
                // An empty buffer writes nothing and leaves the position unchanged.
                return;
            default:
                // Every sink after the first gets the position rewound to the start, so all sinks
                // receive the same bytes; the buffer ends where the last sink left it, and an
                // empty sink array leaves it untouched.
                DataSink[] sinks = (DataSink[]) this.state;
                int startPosition = byteBuffer.position();
                for (int i = 0; i < sinks.length; i++) {
                    if (i > 0) {
                        ((Buffer) byteBuffer).position(startPosition);
                    }
                    sinks[i].write(byteBuffer);
                }
                return;
        }
    }

    /**
     * Needs state to be a ByteArrayOutputStream, as the stream constructor and tag 25 provide;
     * only the low eight bits of value are written.
     */
    public void writeByte(int value) {
        ((ByteArrayOutputStream) this.state).write(value);
    }

    @Override
    public void writeRange(int offset, int length, byte[] bytes) throws IOException {
        // Every branch passes length bytes starting at offset in bytes, to each target in order.
        switch (this.type) {
            case 3:
                MessageDigest[] messageDigests = (MessageDigest[]) this.state;
                for (MessageDigest messageDigest : messageDigests) {
                    messageDigest.update(bytes, offset, length);
                }
                return;
            case 8:
                ((OutputStream) this.state).write(bytes, offset, length);
                return;
            default:
                DataSink[] sinks = (DataSink[]) this.state;
                for (DataSink dataSink : sinks) {
                    // Nested sinks get the same array range, so holders of type 3 or 8 placed
                    // inside a default holder let one call reach several targets.
                    dataSink.writeRange(offset, length, bytes);
                }
                return;
        }
    }

    // Writes the bytes preceded by a DER-style length prefix.
    public void writeSized(byte[] bytes) {
        int length = bytes.length;
        ByteArrayOutputStream byteArrayOutputStream = (ByteArrayOutputStream) this.state;
        // Short lengths fit in one byte; longer ones get a marker byte 128 plus the count of
        // length bytes, then those bytes high first. For example 200 gives 129, 200 and 300 gives
        // 130, 1, 44, because ByteArrayOutputStream.write keeps only the low eight bits of each
        // value.
        if (length < 128) {
            byteArrayOutputStream.write(length);
        } else if (length < 256) {
            byteArrayOutputStream.write(129);
            byteArrayOutputStream.write(length);
        } else if (length < 65536) {
            byteArrayOutputStream.write(130);
            byteArrayOutputStream.write(length >>> 8);
            byteArrayOutputStream.write(length);
        } else if (length < 16777216) {
            byteArrayOutputStream.write(131);
            byteArrayOutputStream.write(length >>> 16);
            byteArrayOutputStream.write(length >>> 8);
            byteArrayOutputStream.write(length);
        } else {
            byteArrayOutputStream.write(132);
            byteArrayOutputStream.write(length >>> 24);
            byteArrayOutputStream.write(length >>> 16);
            byteArrayOutputStream.write(length >>> 8);
            byteArrayOutputStream.write(length);
        }
        // The content follows the prefix unchanged; an empty array produces the single byte 0 and
        // nothing else.
        byteArrayOutputStream.write(bytes, 0, bytes.length);
    }

    public TaggedHolder(byte b) {
        // The tag picks the initial state: 14 an empty Stack for pushBalanced, 16 a SHA-1 digest,
        // 25 an empty ByteArrayOutputStream, 29 null, and every other tag the read-only map of
        // cipher identifiers to key sizes below.
        this.type = b;
        if (b == 14) {
            this.state = new Stack();
            return;
        }
        if (b == 16) {
            try {
                this.state = MessageDigest.getInstance("SHA1");
                return;
            } catch (NoSuchAlgorithmException e) {
                ErrorThrower.throwIllegalStateValue(e.getMessage(), "cannot find SHA-1: ");
                throw null;
            }
        }
        if (b == 25) {
            this.state = new ByteArrayOutputStream();
        } else {
            if (b != 29) {
                // Cipher algorithm identifier -> key size in bits
                HashMap map = new HashMap();
                map.put(new Asn1ObjectIdentifier("1.2.840.113533.7.66.10"), 128);
                map.put(Constants.desEde3Cbc, 192);
                map.put(Algorithms.cipher128, 128);
                map.put(Algorithms.cipher192, 192);
                map.put(Algorithms.cipher256, 256);
                map.put(Algorithms.camellia128Cbc, 128);
                map.put(Algorithms.camellia192Cbc, 192);
                map.put(Algorithms.camellia256Cbc, 256);
                map.put(SBoxOid.gost28147, 256);
                // The map is read-only, so callers cannot add identifiers, and a lookup of an
                // unlisted identifier gives null.
                this.state = Collections.unmodifiableMap(map);
                return;
            }
            this.state = null;
        }
    }

    /**
     * Synchronized so two threads cannot close the same channel at once; a close failure is
     * swallowed, and the finally clears state either way, so a repeated call finds null and
     * returns.
     */
    public synchronized void close() {
        try {
            FileChannel fileChannel = (FileChannel) this.state;
            if (fileChannel != null) {
                fileChannel.close();
            }
        } catch (IOException unused) {
        } finally {
            this.state = null;
        }
    }

    @Override
    public void cancel() {
        // Types 15 and 17 only log; 19 and 20 forward to the held TaskControl; any other type
        // treats state as another TaggedHolder and forwards to it, so a chain of holders is
        // followed until one of type 15, 17, 19 or 20 ends it.
        switch (this.type) {
            case 15:
                AppLogger.infoTagged("MiXService", "Server stopped!");
                break;
            case 17:
                AppLogger.infoTagged("MiXService", "Server stopped!");
                break;
            case 19:
            case 20:
                ((TaskControl) this.state).cancel();
                break;
            default:
                ((TaggedHolder) this.state).cancel();
                break;
        }
    }

    @Override
    public boolean isActive() {
        // Types 15 and 17 stop the held SFTP or SMB server service and report false; the other
        // types call isActive on the held task or nested holder and then report true.
        switch (this.type) {
            case 15:
                ((SFTPServerService) this.state).stopSelfSafely();
                return false;
            case 17:
                ((SMBServerService) this.state).stopSelfSafely();
                return false;
            case 19:
                ((TaskControl) this.state).isActive();
                return true;
            case 20:
                ((TaskControl) this.state).isActive();
                return true;
            default:
                ((TaggedHolder) this.state).isActive();
                return true;
        }
    }

    @Override
    public void onOpen(ScannerDialog taskCallback) {
        taskCallback.setMessage("");
    }

    @Override
    public void onRename(ScannerDialog taskCallback, java.lang.String text) {
        taskCallback.setMessage(text);
    }

    @Override
    public void onAction(ScannerDialog taskCallback, ListEntry appEntry) {
        // The first element of the entry's data must be a FileEntry7; the dialog is dismissed
        // before the held ArgsCallback receives that file as its only argument.
        FileEntry7 fileEntry7 = (FileEntry7) appEntry.data[0];
        taskCallback.dismiss();
        ((ArgsCallback) this.state).call(new java.lang.Object[]{fileEntry7});
    }

    public static boolean isLegalName(java.lang.String name) {
        // Lower-case letters also fail, since isLegalChar only accepts A to Z; "FOO.TXT" fails on
        // the dot, "Foo" on the lower case, and an empty name passes.
        for (int i = 0; i < name.length(); i++) {
            char current = name.charAt(i);
            if (current == '.' || current == ' ') {
                return false;
            }
            if (!isLegalChar(name.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static void logFingerprint(int code, CharSequence message) {
        // The line reads "code: message", so code 5 with "timeout" is logged as "5: timeout".
        AppLogger.errorTagged("Fingerprint", code + ": " + message);
    }

    // Upper-cases the name, drops dots and spaces and replaces other illegal characters with '_'.
    public static java.lang.String toLegalName(java.lang.String name) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            // Characters are upper-cased before the check, so "a b.c?" becomes "ABC_": a, b and c
            // become capitals, the space and dot are dropped and the question mark turns into an
            // underscore.
            char upper = Character.toUpperCase(name.charAt(i));
            if (upper != '.' && upper != ' ') {
                if (isLegalChar(upper)) {
                    builder.append(upper);
                } else {
                    builder.append('_');
                }
            }
        }
        return builder.toString();
    }

    public static boolean isLegalChar(char c) {
        // Accepts only upper-case ASCII letters, digits and the listed punctuation; lower case,
        // dots, spaces and any non-ASCII character give false.
        if (c >= 'A' && c <= 'Z') {
            return true;
        }
        return c >= '0' && c <= '9' || c == '_' || c == '^' || c == '$' || c == '~' || c == '!' || c == '#' || c == '%'
                || c == '&' || c == '-' || c == '{' || c == '}' || c == '(' || c == ')' || c == '@' || c == '\''
                || c == '`';
    }

    // Pushes a byte sequence onto the stack, merging smaller pieces so the rope stays balanced.
    public void pushBalanced(ByteSeq sequence) {
        // The stack holds pieces left to right from bottom to top; a balanced piece is placed by
        // its length bucket in ConcatByteSeq.minLengths and merged with the top when the top is
        // too short to stand alone.
        if (sequence.isBalanced()) {
            int size = sequence.size();
            int[] lengths = ConcatByteSeq.minLengths;
            int index = Arrays.binarySearch(lengths, size);
            // binarySearch returns either the exact index or minus the insertion point minus one;
            // the two steps turn the latter into the insertion point minus one, the largest bucket
            // below size. For a size between lengths[2] and lengths[3] it returns -4, index++
            // makes -3, and -(-3) - 1 gives 2.
            if (index < 0) {
                index++;
                index = -index - 1;
            }
            int nextLength = lengths[index + 1];
            Stack stack = (Stack) state;
            // A top shorter than the next bucket boundary cannot stay separate: it is popped,
            // joined with every further entry shorter than this piece's bucket minimum, and then
            // joined with the new piece.
            if (!stack.isEmpty() && ((ByteSeq) stack.peek()).size() < nextLength) {
                int minLength = lengths[index];
                ByteSeq merged = (ByteSeq) stack.pop();
                while (!stack.isEmpty() && ((ByteSeq) stack.peek()).size() < minLength) {
                    ByteSeq left = (ByteSeq) stack.pop();
                    // Entries lower in the stack hold earlier bytes, so they always go on the left
                    // to keep byte order.
                    merged = new ConcatByteSeq(left, merged);
                }
                ConcatByteSeq concat = new ConcatByteSeq(merged, sequence);
                // The joined piece keeps absorbing the top while the top is shorter than the
                // boundary one bucket above the piece's own length, so the stack stays ordered by
                // bucket from bottom to top.
                while (!stack.isEmpty()) {
                    int[] depthLengths = ConcatByteSeq.minLengths;
                    int depth = Arrays.binarySearch(depthLengths, concat.totalLength);
                    if (depth < 0) {
                        depth++;
                        depth = -depth - 1;
                    }
                    depth++;
                    int limit = depthLengths[depth];
                    if (((ByteSeq) stack.peek()).size() >= limit) {
                        break;
                    }
                    ByteSeq left = (ByteSeq) stack.pop();
                    concat = new ConcatByteSeq(left, concat);
                }
                stack.push(concat);
                return;
            }
            // An empty stack or a long enough top lets the piece be pushed unchanged.
            stack.push(sequence);
            return;
        }
        if (sequence instanceof ConcatByteSeq) {
            ConcatByteSeq concat = (ConcatByteSeq) sequence;
            // An unbalanced concatenation is split and its halves pushed left first, keeping byte
            // order.
            pushBalanced(concat.left);
            pushBalanced(concat.right);
            return;
        }
        // Any other unbalanced type is passed to the error helper with its class.
        ErrorThrower.throwIllegalArgumentValue(sequence.getClass(), "Has a new type of ByteString been created? Found ");
    }

    // Builds a unique 8.3 short name; names already taken are kept in lower case in state.
    public ShortName generateShortName(java.lang.String name) {
        // state must be a set of taken names held in lower case, and candidates are lower-cased
        // before each lookup.
        java.util.Set usedNames = (java.util.Set) state;
        StringBuilder builder = new StringBuilder(name.length());
        // Copies from the first character that is not a dot, so "..profile" becomes "profile" and
        // a name of only dots becomes empty.
        for (int i = 0; i < name.length(); i++) {
            if (name.charAt(i) != '.') {
                builder.append(name.substring(i));
                break;
            }
        }
        java.lang.String trimmed = builder.toString();
        Locale locale = Locale.ROOT;
        java.lang.String upper = trimmed.toUpperCase(locale);
        // The split uses the last dot, so "ARCHIVE.TAR.GZ" gives base "ARCHIVE.TAR", which is
        // lossy and becomes "ARCHIVETAR", and extension "GZ".
        int lastDot = upper.lastIndexOf(46);
        int i = 1;
        boolean lossy;
        java.lang.String base;
        java.lang.String extension;
        if (lastDot == -1) {
            // Only the base decides lossy; illegal characters in the extension are replaced
            // without forcing a numbered name.
            lossy = !isLegalName(upper);
            base = toLegalName(upper);
            extension = "";
        } else {
            lossy = !isLegalName(upper.substring(0, lastDot));
            base = toLegalName(upper.substring(0, lastDot));
            extension = toLegalName(upper.substring(lastDot + 1));
        }
        if (extension.length() > 3) {
            // Extensions are cut to three characters, so "HTML" becomes "HTM".
            extension = extension.substring(0, 3);
        }
        // The name is kept as is only when the base needed no changes, fits eight characters and
        // is not taken; "readme.txt" gives base README and extension TXT.
        if (!lossy && base.length() <= 8 && !usedNames.contains(new ShortName(base, extension).asString().toLowerCase(locale))) {
            return new ShortName(base, extension);
        }
        // Otherwise a counter suffix built with '~' replaces the end of the base so the two fit in
        // eight characters: with a two-character suffix at most six base characters remain, so
        // "MYFILE" from "my file.html" keeps all six. The first untaken candidate is returned, and
        // it is not added to the set.
        int baseLength = Math.min(base.length(), 8);
        for (; i < 99999; i++) {
            java.lang.String suffix = StringUtils.withPrefix(i, "~");
            ShortName candidate = new ShortName(base.substring(0, Math.min(baseLength, 8 - suffix.length())).concat(suffix), extension);
            if (!usedNames.contains(candidate.asString().toLowerCase(Locale.ROOT))) {
                return candidate;
            }
        }
        // Reached only after counters 1 to 99998 are all taken; the helper gets the upper-cased
        // name and null is returned after it.
        ErrorThrower.throwIllegalState(StringUtils.concat("could not generate short name for \"", upper, "\""));
        return null;
    }

    public TaggedHolder findFirstTag524() {
        // state must be a TagDirectory, and a missing entry list counts as empty; only the first
        // entry with tag 524 in list order is returned, wrapped in a new holder of type 29, or
        // null when none matches.
        TagList entryList = ((TagDirectory) state).entryList;
        java.util.List entries = Collections.unmodifiableList(entryList == null ? new ArrayList() : (ArrayList) entryList.items);
        ArrayList matches = new ArrayList<>();
        for (TagEntry entry : (java.util.List<TagEntry>) entries) {
            if (entry.tag == 524) {
                matches.add(entry);
            }
        }
        if (!matches.isEmpty()) {
            return new TaggedHolder((TagEntry) matches.get(0), (byte) 29);
        }
        return null;
    }

    public ArrayList getStringsForTag(int tag, Charset charset) {
        ArrayList result = new ArrayList<>();
        TagList entryList = ((TagDirectory) state).entryList;
        // Matches keep list order, and each one is decoded from its data with the given charset,
        // so the result has one string per match and is empty when the tag is absent or the
        // directory has no list.
        java.util.List entries = Collections.unmodifiableList(entryList == null ? new ArrayList() : (ArrayList) entryList.items);
        ArrayList matches = new ArrayList<>();
        for (TagEntry entry : (java.util.List<TagEntry>) entries) {
            if (entry.tag == tag) {
                matches.add(entry);
            }
        }
        ArrayList wrappers = new ArrayList<>(matches.size());
        int matchCount = matches.size();
        int wrapperIndex = 0;
        int matchIndex = 0;
        while (matchIndex < matchCount) {
            java.lang.Object item = matches.get(matchIndex);
            matchIndex++;
            TagEntry entry = (TagEntry) item;
            wrappers.add(new TagWrapper(entry));
        }
        int wrapperCount = wrappers.size();
        while (wrapperIndex < wrapperCount) {
            java.lang.Object item = wrappers.get(wrapperIndex);
            wrapperIndex++;
            result.add(StringUtils2.decodeSafe(((TagWrapper) item).entry.data, charset));
        }
        return result;
    }

    // Hashes the key: MD5 over the RSA components for version 3 and older, SHA-1 over the packet body otherwise.
    public void computeFingerprint(CastHelper context) {
        // state must be a PubKeyPacket; any failure, such as the PgpException for a missing digest
        // or an encoding error, or the IllegalArgumentException for a bad component, passes
        // through rethrowUnchecked without being wrapped.
        try {
            PubKeyPacket packet = (PubKeyPacket) state;
            Marker11 key = packet.key;
            int version = packet.version;
            byte[] digestBytes;
            if (version <= 3) {
                RsaKeyMaterial rsaKey = (RsaKeyMaterial) key;
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    MessageDigest instance = MessageDigest.getInstance("MD5");
                    BigInteger modulus = rsaKey.modulus.value;
                    // This IllegalArgumentException is not caught by the inner handlers and
                    // reaches the outer catch.
                    if (modulus == null || modulus.signum() < 0) {
                        throw new IllegalArgumentException("value must not be null, or negative");
                    }
                    GrowableByteStream modulusBytes = new GrowableByteStream();
                    DelegatingOutputStream modulusOut = new DelegatingOutputStream(modulusBytes, (byte) 0);
                    int modulusBits = modulus.bitLength();
                    modulusOut.write(modulusBits >> 8);
                    modulusOut.write(modulusBits);
                    byte[] modulusArray = modulus.toByteArray();
                    // BigInteger.toByteArray adds a zero sign byte when the top bit is set, and it
                    // is dropped so only magnitude bytes follow the two-byte bit count: modulus
                    // 255 gives [0, 255] from toByteArray, bit length 8, and the encoding [0, 8,
                    // 255].
                    if (modulusArray[0] == 0) {
                        modulusOut.write(modulusArray, 1, modulusArray.length - 1);
                    } else {
                        modulusOut.write(modulusArray, 0, modulusArray.length);
                    }
                    modulusOut.close();
                    byte[] encodedModulus = modulusBytes.toByteArray();
                    // Hashing starts past the two-byte bit count, so for the example above only
                    // the byte 255 enters the digest; the exponent is handled the same way.
                    instance.update(encodedModulus, 2, encodedModulus.length - 2);
                    BigInteger exponent = rsaKey.exponent.value;
                    if (exponent == null || exponent.signum() < 0) {
                        throw new IllegalArgumentException("value must not be null, or negative");
                    }
                    GrowableByteStream exponentBytes = new GrowableByteStream();
                    DelegatingOutputStream exponentOut = new DelegatingOutputStream(exponentBytes, (byte) 0);
                    int exponentBits = exponent.bitLength();
                    exponentOut.write(exponentBits >> 8);
                    exponentOut.write(exponentBits);
                    byte[] exponentArray = exponent.toByteArray();
                    if (exponentArray[0] == 0) {
                        exponentOut.write(exponentArray, 1, exponentArray.length - 1);
                    } else {
                        exponentOut.write(exponentArray, 0, exponentArray.length);
                    }
                    exponentOut.close();
                    byte[] encodedExponent = exponentBytes.toByteArray();
                    instance.update(encodedExponent, 2, encodedExponent.length - 2);
                    digestBytes = instance.digest();
                } catch (NoSuchAlgorithmException e) {
                    throw new PgpException("can't find MD5", e);
                } catch (IOException e) {
                    throw new PgpException(StringUtils.appendMessage(e, new StringBuilder("can't encode key components: ")), e);
                }
            } else {
                try {
                    byte[] body = packet.getEncodedBody();
                    MessageDigest instance = MessageDigest.getInstance("SHA1");
                    // The digest input is the byte 0x99, the body length as two bytes high first,
                    // then the body, so a 270-byte body adds 1 and 14 before its content.
                    instance.update((byte) -103);
                    instance.update((byte) (body.length >> 8));
                    instance.update((byte) body.length);
                    instance.update(body);
                    digestBytes = instance.digest();
                } catch (NoSuchAlgorithmException e) {
                    throw new PgpException("can't find SHA1", e);
                } catch (IOException e) {
                    throw new PgpException(StringUtils.appendMessage(e, new StringBuilder("can't encode key components: ")), e);
                }
            }
            if (version <= 3) {
                RsaKeyMaterial rsaKey = (RsaKeyMaterial) key;
                rsaKey.modulus.value.longValue();
                rsaKey.modulus.value.bitLength();
                return;
            }
            // These are the last eight digest bytes, which for SHA-1's 20-byte output are bytes 12
            // to 19.
            byte keyIdByte0 = digestBytes[digestBytes.length - 8];
            byte keyIdByte1 = digestBytes[digestBytes.length - 7];
            byte keyIdByte2 = digestBytes[digestBytes.length - 6];
            byte keyIdByte3 = digestBytes[digestBytes.length - 5];
            byte keyIdByte4 = digestBytes[digestBytes.length - 4];
            byte keyIdByte5 = digestBytes[digestBytes.length - 3];
            byte keyIdByte6 = digestBytes[digestBytes.length - 2];
            byte keyIdByte7 = digestBytes[digestBytes.length - 1];
            // The key size is read according to the material type: RSA modulus, the first cell of
            // a FourSlotHolder, ElGamal prime, or for curve keys the field size of the parameters
            // registered under the curve OID.
            if (key instanceof RsaKeyMaterial) {
                ((RsaKeyMaterial) key).modulus.value.bitLength();
                return;
            }
            if (key instanceof FourSlotHolder) {
                ((FourSlotHolder) key).cellA.value.bitLength();
                return;
            }
            if (key instanceof ElGamalKeyMaterial) {
                ((ElGamalKeyMaterial) key).prime.value.bitLength();
                return;
            }
            if (key instanceof PublicKeyEncodingBase) {
                Asn1ObjectIdentifier curveOid = ((PublicKeyEncodingBase) key).oid;
                // A curve OID with no registry entry leaves parameters null, and the field size is
                // then skipped.
                KeyParametersHolder parameters = (KeyParametersHolder) AppRegistry.records.get(curveOid);
                if (parameters == null) {
                    parameters = (KeyParametersHolder) AppRegistry.records.get(curveOid);
                }
                if (parameters == null) {
                    parameters = (KeyParametersHolder) AppRegistry.records.get(curveOid);
                }
                if (parameters == null) {
                    CurveFactory factory = (CurveFactory) AppRegistry.records.get(curveOid);
                    if (factory == null) {
                        parameters = null;
                    } else {
                        parameters = factory.create();
                    }
                }
                if (parameters != null) {
                    parameters.params.getFieldSize();
                }
            }
        } catch (Throwable thrown) {
            // The generic helper throws the original Throwable, so checked exceptions leave this
            // method unwrapped and undeclared.
            throw rethrowUnchecked(thrown);
        }
    }

    public void onLoadFailed(java.lang.String name, Throwable e) {
        // Logs the failed name, the error description and the item path, then hides the page's
        // circle view; state must be an ImagePage.
        java.lang.String message = StringUtils.concat("Loading ", name, " failed!");
        java.lang.String error = StringUtils2.describeMessage(e);
        ImagePage screen = (ImagePage) state;
        AppLogger.errorFormat("ImageViewerAct", message, error + " > " + screen.item.getPath());
        screen.circleView.setVisibility(8);
        screen.circleView.hide();
    }

    public boolean startTask() {
        // Both start methods return true at once, before the runnable on the new thread has done
        // any work; the byte tells HolderRunnable which job to run.
        new Thread(new HolderRunnable(this, (byte) 1)).start();
        return true;
    }

    public boolean startTaskWith(float value) {
        new Thread(new HolderRunnable(this, value, (byte) 0)).start();
        return true;
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so any Throwable, checked or not, is thrown
        // unchanged; the RuntimeException return type only lets callers write "throw
        // rethrowUnchecked(...)".
        throw (T) thrown;
    }
}

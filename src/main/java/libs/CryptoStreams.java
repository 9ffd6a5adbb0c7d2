/*
 * Decrypts password-protected packet data and returns a stream of its literal content.
 * openDecrypted first peeks at the input to choose between raw binary packets and
 * ArmorStream-wrapped text, then finds the first password-encrypted entry. It derives a key from
 * the password, recovers the session key and builds a CipherInputStream. The decrypted data passes
 * a check-byte test, and any compressed packet is unwrapped with the matching decompressor. The
 * returned CallbackInputStream carries an IntegrityCheckTask over the same entry, whose digest
 * state was set up during decryption.
 */
package libs;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.Security;
import java.util.ArrayList;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

public abstract class CryptoStreams {
    /**
     * A single provider instance is shared by every cipher and digest builder below and is
     * registered with java.security.Security once, when the class is loaded.
     */
    public static final CryptoProvider provider = new CryptoProvider();

    static {
        Security.addProvider(provider);
    }

    // Opens a password-encrypted stream (armored or binary) and returns its decrypted literal data.
    public static CallbackInputStream openDecrypted(InputStream inputStream, char[] cArr) {
        try {
            // Format detection needs mark/reset, so a stream without mark support is wrapped
            // first.
            if (!inputStream.markSupported()) {
                inputStream = new SafeAvailableInputStream(inputStream);
            }
            // The 60-byte read limit matches the largest lookahead below (60 bytes), so each reset
            // returns to the very first byte.
            inputStream.mark(60);
            int read3 = inputStream.read();
            detect: {
                // A first byte with bit 7 set is taken as binary packet data, and the stream is
                // used as is after the reset.
                if ((read3 & 128) != 0) {
                    inputStream.reset();
                } else if (BigIntCodec.isBase64Char(read3)) {
                    byte[] bArr = new byte[60];
                    bArr[0] = (byte) read3;
                    int i = 1;
                    int index = 1;
                    // Reads up to 60 bytes; line feeds and carriage returns count toward the 60
                    // but are not stored in bArr.
                    for (; i != 60; i++) {
                        int read2 = inputStream.read();
                        if (read2 < 0) {
                            break;
                        }
                        // Any byte outside the base64 set within the window means text with a
                        // header, handled by ArmorStream(…, true).
                        if (!BigIntCodec.isBase64Char(read2)) {
                            inputStream.reset();
                            inputStream = new ArmorStream(inputStream, true);
                            break detect;
                        }
                        if (read2 != 10 && read2 != 13) {
                            bArr[index] = (byte) read2;
                            index++;
                        }
                    }
                    inputStream.reset();
                    // Fewer than 4 bytes read (the input ended early) is handled the same as
                    // armored text.
                    if (i < 4) {
                        inputStream = new ArmorStream(inputStream, true);
                    } else {
                        // Eight base64 characters decode to exactly 6 bytes (8 × 6 bits = 48
                        // bits). If the first decoded byte has bit 7 set, the text is bare base64
                        // of binary packets and is read with ArmorStream(…, false).
                        byte[] header = new byte[8];
                        System.arraycopy(bArr, 0, header, 0, 8);
                        Base64Decoder decoder = Base642.decoder;
                        GrowableByteStream grow = new GrowableByteStream(6);
                        try {
                            decoder.decode(grow, header, 8);
                        } catch (Exception e) {
                            String message = ErrorUtils.appendExceptionMessage(e, new StringBuilder("unable to decode base64 data: "));
                            throw new DecodingException(message, e, (byte) 1);
                        }
                        inputStream = (grow.toByteArray()[0] & 128) != 0 ? new ArmorStream(inputStream, false) : new ArmorStream(inputStream, true);
                    }
                } else {
                    // A first byte that is neither high-bit binary nor base64 is treated as
                    // armored text.
                    inputStream.reset();
                    inputStream = new ArmorStream(inputStream, true);
                }
            }
            PacketObjectReader reader = new PacketObjectReader(inputStream);
            Object a = reader.nextObject();
            // If the first object read is not an EntryList, exactly one more object is read, and
            // it must be one or the cast fails.
            ArrayList entries = (a instanceof EntryList ? (EntryList) a : (EntryList) reader.nextObject()).entries;
            ContextualCodec rVar = null;
            // Only the first ContextualCodec in the list is used; later ones are ignored.
            for (int read = 0; read < entries.size(); read++) {
                Object obj3 = entries.get(read);
                if (obj3 instanceof ContextualCodec) {
                    rVar = (ContextualCodec) obj3;
                    break;
                }
            }
            if (rVar == null) {
                throw new WrappedException2("no password-based encrypted data found");
            }
            // The digest builder and the cipher builder both use the shared provider, and
            // defaultAuth combines the cipher builder and the adapter with the password.
            OperatorBuilder digestBuilder = new OperatorBuilder();
            CryptoProvider cryptoProvider = CryptoStreams.provider;
            digestBuilder.helper = new ProviderHelper(new TaggedHolder(cryptoProvider, (byte) 12));
            OperatorAdapter adapter = new OperatorAdapter(digestBuilder, (byte) 23);
            OperatorBuilder cipherBuilder = new OperatorBuilder(adapter);
            cipherBuilder.helper = new ProviderHelper(new TaggedHolder(cryptoProvider, (byte) 12));
            OperatorBuilder defaultAuth = new OperatorBuilder(cipherBuilder, cArr, adapter);
            ContextWrapper2 contextWrapper2 = rVar.input;
            SourceItem sourceItem = rVar.context;
            InputStream dataStream;
            try {
                byte[] key = defaultAuth.deriveKey(sourceItem.algorithm, sourceItem.keySpec);
                boolean z = contextWrapper2 instanceof ByteValueReader;
                // The decrypted session info holds one algorithm byte followed by the key. For
                // example, 33 bytes give algorithm session[0] and a 32-byte sessionKey.
                byte[] session = defaultAuth.decryptSessionInfo(key, sourceItem.algorithm, sourceItem.sessionData);
                int keyLength = session.length - 1;
                byte[] sessionKey = new byte[keyLength];
                System.arraycopy(session, 1, sessionKey, 0, keyLength);
                // z picks the integrity-protected cipher setup when the encrypted data is a
                // ByteValueReader.
                Cipher cipher = (Cipher) defaultAuth.createCipher(session[0] & 0xff, z, sessionKey).value;
                ObjectStream input = contextWrapper2.request;
                rVar.stream = new ObjectStream(new CipherInputStream(input, cipher));
                // For integrity-protected (ByteValueReader) data, the decrypted bytes also pass through a digest,
                // whose state stays in rVar.
                if (z) {
                    // Order matters: the cipher output feeds the segmented stream, and the digest
                    // then sees every byte read after this point, including the prefix below.
                    rVar.segmentStream = new SegmentedInputStream(rVar.stream);
                    rVar.digestHolder = MessageDigest.getInstance("SHA-1");
                    SegmentedInputStream segmentedInputStream = rVar.segmentStream;
                    MessageDigest taggedHolder = rVar.digestHolder;
                    rVar.stream = new java.security.DigestInputStream(segmentedInputStream, taggedHolder);
                }
                // The plaintext starts with one block of random bytes and then two check bytes.
                // For example, with a 16-byte block, bytes 17 and 18 must equal prefix[14] and
                // prefix[15].
                int blockSize = cipher.getBlockSize();
                byte[] prefix = new byte[blockSize];
                for (int read = 0; read != blockSize; read++) {
                    int read2 = rVar.stream.read();
                    if (read2 < 0) {
                        throw new EOFException("unexpected end of stream.");
                    }
                    prefix[read] = (byte) read2;
                }
                int read2 = rVar.stream.read();
                int read = rVar.stream.read();
                if (read2 < 0 || read < 0) {
                    throw new EOFException("unexpected end of stream.");
                }
                // The two bytes after the random prefix repeat its last two bytes; zeros are also accepted.
                boolean z2 = prefix[blockSize - 2] == (byte) read2 && prefix[blockSize - 1] == (byte) read;
                boolean zeros = read2 == 0 && read == 0;
                if (!z2 && !zeros) {
                    throw new ChecksumMismatchException();
                }
                dataStream = rVar.stream;
            } catch (WrappedException2 e) {
                throw e;
            } catch (Exception e3) {
                throw new WrappedException2("Exception creating cipher", e3);
            }
            Object a2 = new PacketObjectReader(dataStream).nextObject();
            // Algorithm 0 leaves the body as is, 1 is raw deflate (Inflater(true), no zlib
            // header), 2 is zlib, 3 is bzip2, and any other value fails.
            while (a2 instanceof CompressedPacket) {
                PacketBody body = ((CompressedPacket) a2).body;
                int k = body.algorithm;
                InputStream inputStream3 = body.input;
                if (k != 0) {
                    if (k == 1) {
                        inputStream3 = new InflaterInputStream(inputStream3, new Inflater(true));
                    } else if (k == 2) {
                        inputStream3 = new InflaterInputStream(inputStream3);
                    } else {
                        if (k != 3) {
                            throw new WrappedException2("can't recognise compression algorithm: " + body.algorithm);
                        }
                        try {
                            inputStream3 = new org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream(inputStream3);
                        } catch (IOException e2) {
                            throw new WrappedException2("I/O problem with stream: " + e2, e2);
                        }
                    }
                }
                PacketObjectReader packetReader = new PacketObjectReader(inputStream3);
                // Packets from the decompressed body are skipped until a LiteralPacket appears; a
                // missing one surfaces as whatever nextObject does at end of data.
                while (!(a2 instanceof LiteralPacket)) {
                    a2 = packetReader.nextObject();
                }
            }
            ObjectStream literal = ((LiteralPacket) a2).body.request;
            // The callback task gets rVar, which holds the digest and segment streams filled while
            // the literal data is read.
            return new CallbackInputStream(literal, new IntegrityCheckTask(rVar));
        } catch (Throwable undeclared) {
            // Every Throwable is rethrown as the same object, so callers see the original checked
            // exception even though none is declared.
            throw rethrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original object is thrown as is; the method
        // never returns, and its return type only lets callers write "throw rethrow(...)".
        throw (T) thrown;
    }
}

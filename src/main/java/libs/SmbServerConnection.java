package libs;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * run() is the read loop for this one client and close() shuts its socket, which also stops that
 * loop at its next isClosed check or when its blocked read throws; all fields except the static
 * counters belong to this client alone.
 */
public final class SmbServerConnection implements Runnable, Closeable {
    public static final Logger2 LOG = new Logger2(SmbServerConnection.class.getSimpleName());
    /**
     * Maps a Long session id to its Session; entries are added by the first SESSION_SETUP round
     * and every later command finds its session through the header's session id, autoboxed so the
     * long from the header matches the Long key.
     */
    public final ConcurrentHashMap sessions = new ConcurrentHashMap();
    /**
     * Static, so session ids are unique across every connection in the process; getAndIncrement
     * hands out 1, 2, 3 and so on.
     */
    public static final AtomicLong sessionIds = new AtomicLong(1L);
    /**
     * Also static: each successful create, on any connection, takes the next value and uses it as
     * both the persistent and the volatile file id.
     */
    public static final AtomicLong fileIds = new AtomicLong(1L);
    /**
     * verifyPacket only tests membership in this list while choosing the client's highest dialect;
     * the order of the list plays no part in that choice.
     */
    public static final List SUPPORTED_DIALECTS = Arrays.asList(Dialect.SMB_3_1_1, Dialect.SMB_3_0_2, Dialect.SMB_3_0, Dialect.SMB_2_1, Dialect.SMB_2_0_2);
    /**
     * Keyed by the Long file id taken from fileIds; the synchronized wrapper makes each single
     * get, put and remove atomic, and CLOSE is the only command that removes an entry.
     */
    public final Map openFiles = Collections.synchronizedMap(new java.util.HashMap());
    public static final HashAlgorithm DIGEST_ALGORITHM = HashAlgorithm.SHA_512;
    /**
     * Configured accounts: the constructor builds shares from them, and SESSION_SETUP matches the
     * NTLM user name against them ignoring case, taking the first match.
     */
    public final ArrayList users;
    /**
     * Wraps the socket input; run reads each whole frame from it before handing the payload on.
     */
    public final DataInputStream input;
    /**
     * Wraps the socket output; processIncoming writes one length-prefixed frame to it per received
     * frame that produced replies.
     */
    public final DataOutputStream output;
    /**
     * Set by handleNegotiate from the echoed capability bit 32 and copied into each Session
     * created at the first SESSION_SETUP round, so a later NEGOTIATE changes only sessions created
     * afterwards.
     */
    public boolean leasingEnabled;
    /**
     * Set by handleNegotiate only when the dialect is SMB3 and the client offered bit 64; it also
     * selects the TypedHelper returned by createCryptoHelper and is copied into new sessions.
     */
    public boolean encryptionEnabled;
    /**
     * Mirrors bit 1 of the client's NEGOTIATE security mode and becomes each new session's
     * signing-required flag.
     */
    public boolean signingEnabled;
    /**
     * Created in handleNegotiate only for an SMB3 dialect with encryption on; its cipher suite is
     * what the reply advertises and what the cipher keys are derived with.
     */
    public ItemSession channel;
    /**
     * Null until a NEGOTIATE turns encryption on, so an encrypted frame arriving before that
     * throws in processIncoming and is logged without a reply.
     */
    public Encryptor encryptor;
    public final Socket socket;
    public final ServerConfig config;
    /**
     * One SHA-512 instance reused for the preauthentication hash; updatePreauthHash locks on it
     * because a MessageDigest keeps internal state between calls.
     */
    public final MessageDigest digest;
    /** Reads a plain SMB2 message (protocol id 0xFE 'S' 'M' 'B'). */
    public final KeyCodec requestParser = new KeyCodec() {
        @Override
        public boolean matches(byte[] data) {
            // The length test runs first so that reading bytes 0 to 3 never goes past a short
            // segment.
            return data.length >= PacketHeader.STRUCTURE_SIZE && data[0] == (byte) 0xFE && data[1] == 'S' && data[2] == 'M' && data[3] == 'B';
        }

        @Override
        public Request4 read(byte[] data) {
            // processIncoming casts the returned Request4 back to Smb2Packet, so this parser must
            // keep returning that type.
            return new Smb2Packet(data);
        }
    };
    /** Reads an encrypted SMB3 message (transform header, protocol id 0xFD 'S' 'M' 'B'). */
    public final KeyCodec frameParser = new KeyCodec() {
        @Override
        public boolean matches(byte[] data) {
            // A transform-header frame must be at least 52 bytes; a shorter segment starting with
            // 0xFD is not taken as encrypted and then fails the plain-message check as well.
            return data.length >= 52 && data[0] == (byte) 0xFD && data[1] == 'S' && data[2] == 'M' && data[3] == 'B';
        }

        @Override
        public Request4 read(byte[] data) {
            return new SessionPacket(data);
        }
    };
    /**
     * Share name to root path; insertion order is kept so buildShareEnum lists shares in the order
     * addShares put them, and re-adding a user name only replaces its path.
     */
    public final LinkedHashMap shares = new LinkedHashMap();
    /**
     * Stays UNKNOWN until verifyPacket sees a NEGOTIATE; handleNegotiate and handleSessionSetup
     * read it, so both depend on verifyPacket having run on the NEGOTIATE request first.
     */
    public Dialect dialect = Dialect.UNKNOWN;
    /**
     * Default cipher, replaced during an SMB 3.1.1 NEGOTIATE when the client's cipher context
     * lists AES-128-GCM or AES-128-CCM.
     */
    public AeadCipherSuite cipherSuite = AeadCipherSuite.AES_128_CCM;
    /**
     * Running SMB 3.1.1 preauthentication hash, sized to one SHA-512 digest; each
     * updatePreauthHash call replaces it with the hash of its old value followed by the next
     * message.
     */
    public byte[] preauthHash = new byte[64];

    /**
     * Expects an already connected socket; the shares map is filled from every configured user
     * before any request arrives, and the configured timeout makes a read in run that waits too
     * long throw, which ends the connection.
     */
    public SmbServerConnection(Socket clientSocket, ServerConfig serverConfig, ArrayList userCredentials) throws IOException, NoSuchAlgorithmException {
        this.socket = clientSocket;
        this.config = serverConfig;
        this.users = userCredentials;
        this.addShares((UserCredentials) null);
        this.socket.setSoTimeout(this.config.socketTimeout);
        // Disables Nagle's algorithm so small replies are sent at once instead of waiting to be
        // coalesced.
        this.socket.setTcpNoDelay(true);
        ViewUtils.configureSocket(this.socket);
        this.digest = MessageDigest.getInstance("SHA-512");
        this.input = new DataInputStream(this.socket.getInputStream());
        this.output = new DataOutputStream(this.socket.getOutputStream());
    }

    /**
     * Writes the 64-byte SMB2 reply header: 4+2+2+4+2+2+4+4+8+4+4+8+16 bytes, so the flags word
     * sits at byte 16, the next-command offset at 20 and the signature at 48 to 63, the positions
     * finalizeResponse and processIncoming patch later. n is the credit value, and the tree id is
     * cast to int so only its low 32 bits are sent.
     */
    public static void writeHeader(PacketWriter packetWriter, Command command, NtStatus ntStatus, int n, long sessionId, long treeId, long messageId) {
        packetWriter.putBytes(4, new byte[]{(byte) 0xFE, 'S', 'M', 'B'});
        packetWriter.putUInt16(64);
        packetWriter.putUInt16(0);
        packetWriter.putUInt32(ntStatus.value);
        packetWriter.putUInt16(command.value);
        packetWriter.putUInt16(n);
        // Fixed flags value 1 for every reply built here; signing later ORs 8 into byte 16 of this
        // word.
        packetWriter.putUInt32(1L);
        // The next-command offset starts at zero; processIncoming fills it in for every reply but
        // the last one of a compound.
        packetWriter.putUInt32(0L);
        packetWriter.putUInt64(messageId);
        packetWriter.putUInt32(0L);
        packetWriter.putUInt32((int) treeId);
        packetWriter.putUInt64(sessionId);
        // The signature field is written as 16 fresh bytes; finalizeResponse overwrites it
        // whenever the session signs.
        byte[] array = new byte[16];
        packetWriter.putBytes(16, array);
    }

    /**
     * Writes s as a counted UTF-16LE string: maximum count, offset 0 and actual count, each the
     * character count plus one for the terminator, then the code units, a two-byte terminator and
     * padding to a 4-byte boundary. For "ab", n is 3, six bytes of text follow, 6 % 4 is 2, so two
     * zero bytes are added; for "abc", n is 4 and 8 % 4 is 0, so none are.
     */
    public static void writeString(String s, GrowableByteStream stream) {
        int n = s.length() + 1;
        writeInt32(n, stream);
        writeInt32(0, stream);
        writeInt32(n, stream);
        for (char c : s.toCharArray()) {
            // Each char is one UTF-16 code unit, written low byte first, so a character outside
            // the Basic Multilingual Plane goes out as its two surrogates.
            final int n5 = c & '\u00ff';
            final int n6 = c >> 8 & 0xFF;
            stream.write(n5);
            stream.write(n6);
        }
        stream.write(0);
        stream.write(0);
        final int n7 = n * 2 % 4;
        if (n7 != 0) {
            for (int i = 0; i < 4 - n7; ++i) {
                stream.write(0);
            }
        }
    }

    /**
     * Little-endian 32-bit write: 131072 goes out as the bytes 00 00 02 00.
     */
    public static void writeInt32(int value, GrowableByteStream stream) {
        stream.write(value & 0xFF);
        stream.write(value >> 8 & 0xFF);
        stream.write(value >> 16 & 0xFF);
        stream.write(value >> 24 & 0xFF);
    }

    /**
     * Reads a length-and-offset descriptor at offset in source, a 16-bit length at offset and a
     * 32-bit offset at offset + 4, both little-endian, and returns a copy of the bytes it points
     * to. It returns null when that range ends past the array or when any index throws, for
     * example when the descriptor itself lies past the end or the offset is negative; a zero
     * length yields an empty array.
     */
    public static byte[] readBlob(int offset, byte[] source) {
        try {
            final int n4 = (source[offset] & 0xFF) | (source[offset + 1] & 0xFF) << 8;
            final int n5 = ((source[offset + 4] & 0xFF) | (source[offset + 5] & 0xFF) << 8 | (source[offset + 6] & 0xFF) << 16 | (source[offset + 7] & 0xFF) << 24);
            if (n5 + n4 <= source.length) {
                final byte[] array = new byte[n4];
                System.arraycopy(source, n5, array, 0, n4);
                return array;
            }
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Builds the attribute word from the entry: 16 for a directory, 1024 for a link, 2 for hidden
     * and 1 when not writable, ORed together, so a hidden read-only directory gives 19. An entry
     * with none of these gets 128 instead of 0.
     */
    public static long fileAttributes(FileEntry7 entry) {
        long flags = 0L;
        if (entry.directory) flags |= 16L;
        if (entry.isLink()) flags |= 1024L;
        if (entry.isHidden()) flags |= 2L;
        if (!entry.writable) flags |= 1L;
        return flags == 0L ? 128L : flags;
    }

    /**
     * Always puts the empty-named share first, then one share per user name mapped to that user's
     * root path: only the given user, or every configured user when user is null. Because shares
     * is a map, calling it again for a listed user just rewrites the same entry.
     */
    public final void addShares(UserCredentials user) {
        shares.put("", "");
        if (user != null) {
            shares.put(user.getUserName(), user.getRootPath());
        } else {
            ArrayList list = this.users;
            int size = list.size();
            int i = 0;
            while (i < size) {
                Object o = list.get(i);
                i++;
                UserCredentials entry = (UserCredentials) o;
                shares.put(entry.getUserName(), entry.getRootPath());
            }
        }
    }

    /**
     * Chains the SMB 3.1.1 preauthentication hash: the new value is SHA-512 of the previous 64
     * bytes followed by packetData. Callers feed the NEGOTIATE request, the NEGOTIATE reply, then
     * each SESSION_SETUP request and reply in that order, and the signing and cipher keys derived
     * in handleSessionSetup depend on that exact sequence.
     */
    public final void updatePreauthHash(byte[] packetData) {
        synchronized (this.digest) {
            // reset is needed because the same instance is reused; any leftover partial input
            // would otherwise enter the next hash.
            this.digest.reset();
            this.digest.update(this.preauthHash);
            this.digest.update(packetData);
            this.preauthHash = this.digest.digest();
        }
    }

    /**
     * Answers a request written to an empty-path open: the third byte selects the reply, 11 gives
     * a fixed 68-byte reply, 0 gives a listing of every key in shares with its type and
     * description, and any other value gives an empty array. Requests shorter than 16 bytes also
     * get an empty array, since bytes 12 to 15 are copied into either reply.
     */
    public final byte[] buildShareEnum(byte[] request) {
        if (request.length < 16) return new byte[0];
        int ioctlCode = request[2] & 0xFF;
        if (ioctlCode == 11) {
            byte[] response = new byte[68];
            response[0] = 5;
            response[1] = 0;
            response[2] = 12;
            response[3] = 3;
            response[4] = 16;
            response[5] = 0;
            response[6] = 0;
            response[7] = 0;
            response[8] = 68;
            response[9] = 0;
            // Bytes 12 to 15 are the only part of the request echoed back; the other bytes of the
            // 68 are constants, and every position not set stays zero.
            System.arraycopy(request, 12, response, 12, 4);
            response[16] = -48;
            response[17] = 22;
            response[18] = -48;
            response[19] = 22;
            response[20] = 1;
            response[34] = 1;
            return response;
        } else if (ioctlCode == 0) {
            Map map = shares;
            int size = map.size();
            // The listing is built in a GrowableByteStream and patched afterwards, because its
            // total length is only known at the end.
            GrowableByteStream stream = new GrowableByteStream();
            try {
                stream.write(new byte[0]);
                stream.write(new byte[0]);
                stream.write(new byte[0]);
                stream.write(new byte[0]);
                stream.write(new byte[0]);
                // Bytes 12 to 15 of the request are the first four bytes actually written to the
                // stream.
                stream.write(new byte[]{request[12], request[13], request[14], request[15]});
                stream.write(new byte[0]);
                // Counts and reference values follow; the share count appears twice, once before
                // and once after the fixed value 131076.
                writeInt32(1, stream);
                writeInt32(1, stream);
                writeInt32(131072, stream);
                writeInt32(size, stream);
                writeInt32(131076, stream);
                writeInt32(size, stream);
                // The first pass writes one 12-byte record per share: a reference value 131080 +
                // 8n, a type of 3 for the empty-named share and 0 for the others, and a second
                // reference 131084 + 8n; the second share, n = 1, gets 131088 and 131092.
                Set keys = map.keySet();
                int n2 = 0;
                Iterator iterator = keys.iterator();
                while (iterator.hasNext()) {
                    String name = (String) iterator.next();
                    final int n3 = n2 * 8;
                    writeInt32(131080 + n3, stream);
                    writeInt32(name.equalsIgnoreCase("") ? 3 : 0, stream);
                    writeInt32(131084 + n3, stream);
                    n2++;
                }
                // The second pass walks the same insertion order and writes each name and its
                // description with writeString, so record n of the first pass and string pair n
                // here describe the same share.
                Set keys2 = map.keySet();

                for (String s : (Set<String>) keys2) {
                    writeString(s, stream);
                    writeString(s.equalsIgnoreCase("") ? "Remote IPC" : "User Share", stream);
                }
                // Trailing fields: the share count once more, then two zero words.
                writeInt32(size, stream);
                writeInt32(0, stream);
                writeInt32(0, stream);
            } catch (Exception ignored) {
            }
            byte[] temp = stream.toByteArray();
            // Bytes 8 and 9 receive the total length and bytes 20 and 21 the length minus 24, both
            // little-endian and limited to the low 16 bits; a 124-byte result gets 124 and 100.
            temp[8] = (byte) (temp.length & 0xFF);
            temp[9] = (byte) (temp.length >> 8 & 0xFF);
            int dataLength = temp.length - 24;
            temp[20] = (byte) (dataLength & 0xFF);
            temp[21] = (byte) (dataLength >> 8 & 0xFF);
            return temp;
        } else {
            return new byte[0];
        }
    }

    @Override
    public final void close() {
        // Closing the socket also closes the streams taken from it; an IOException here is
        // ignored.
        try {
            this.socket.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public final void run() {
        DataInputStream inputStream = this.input;
        try {
            while (!this.socket.isClosed()) {
                int b = inputStream.read();
                int length = -1;
                if (b != -1) {
                    int b2 = inputStream.read();
                    int b3 = inputStream.read();

                    // Combine bytes into a length value (big-endian)
                    length = (b2 & 0xFF) << 16 | (b3 & 0xFF) << 8 | (inputStream.read() & 0xFF);
                }
                // length is -1 only when the first byte hit end of stream; a zero length reads an
                // empty buffer, which processIncoming answers with nothing.
                if (length < 0) return;
                byte[] buffer = new byte[length];
                inputStream.readFully(buffer);
                this.processIncoming(buffer);
            }
        } catch (Exception e) {
            // Any exception, including a read timeout from the socket's SO_TIMEOUT, is logged and
            // ends the connection through finally.
            LOG.error("Connection error: {}", StringUtils.describe(e));
        } finally {
            this.close();
        }
    }

    /**
     * Chooses between two TypedHelper configurations by encryptionEnabled, so a helper made before
     * handleNegotiate sets that flag differs from one made after; signing checks, MAC creation and
     * key derivation each ask for a fresh helper through this method.
     */
    public final TypedHelper createCryptoHelper() {
        return this.encryptionEnabled ? new TypedHelper((byte) 5, false) : new TypedHelper((byte) 24, false);
    }

    /**
     * Opens or creates a file for an authenticated session and returns the CREATE reply. It reads
     * an optional lease key, the access mask, disposition, options and name at fixed offsets from
     * headerStart, serves the empty-named tree with an entry that is not looked up on disk, and
     * resolves other trees under the user's root path. Every success stores an OpenFile under a
     * fresh id from fileIds; every failure is an errorResponse whose status depends on the check
     * that failed.
     */
    public final byte[] handleCreate(Smb2Packet smb2Packet) {
        byte[] array;
        PacketWriter packetWriter = smb2Packet.getBuffer();
        int packetDatastart = ((PacketHeader) smb2Packet.getHeader()).headerStart;
        long sessionId = ((PacketHeader) smb2Packet.getHeader()).sessionId;
        Session session = (Session) sessions.get(sessionId);
        // A session still in its NTLM rounds is refused exactly like a missing one.
        if (session == null || !session.isAuthenticated()) {
            return this.errorResponse((PacketHeader) smb2Packet.getHeader(), NtStatus.STATUS_USER_SESSION_DELETED);
        } else {
            // Only sessions that negotiated leasing look for a lease key; array stays null on
            // every other path, so no lease context is added to the reply.
            if (session.isLeasingEnabled()) {
                // Every offset in this method is added to headerStart, the position where this
                // command begins in the received buffer.
                packetWriter.readPosition = packetDatastart + 112;
                ValueReader reader = packetWriter.reader;
                int createContextOffset = reader.readUInt16(packetWriter);
                int createContextLength = reader.readUInt16(packetWriter);

                // The context offset is made absolute by adding headerStart and must lie before
                // writePosition, the end of the received data; a zero offset or zero length skips
                // the lease lookup.
                if (createContextLength > 0 && createContextOffset > 0 && (createContextOffset += packetDatastart) < packetWriter.writePosition) {
                    packetWriter.readPosition = createContextOffset;
                    // Skips the 4 bytes in front of the context's name offset and name length
                    // fields.
                    packetWriter.skip(4);

                    int nameOff = reader.readUInt16(packetWriter);
                    int nameLen = reader.readUInt16(packetWriter);

                    // The name offset is relative to the context start, and the whole name must
                    // end inside the received data.
                    if (nameOff > 0 && (nameOff += createContextOffset) + nameLen <= packetWriter.writePosition) {
                        packetWriter.readPosition = nameOff;
                        // The lease key is taken only when the context name equals the literal
                        // compared here, and it is the 16 bytes at context start + 16.
                        if ("".equals(packetWriter.readString(nameLen, Encodings.US_ASCII))) {
                            packetWriter.readPosition = createContextOffset + 16;
                            array = new byte[16];
                            packetWriter.readBytes(16, array);
                        } else {
                            array = null;
                        }
                    } else {
                        array = null;
                    }
                } else {
                    array = null;
                }
            } else {
                array = null;
            }

            // Fixed request fields: access mask at +88, disposition at +100, create options at
            // +104, then the name offset and byte length at +108 and +110.
            packetWriter.readPosition = packetDatastart + 88;
            ValueReader reader = packetWriter.reader;

            long accessMask = reader.readUInt32(packetWriter);
            packetWriter.readPosition = packetDatastart + 100;
            int creationDisposition = (int) reader.readUInt32(packetWriter);
            packetWriter.readPosition = packetDatastart + 104;
            int createOptions = (int) reader.readUInt32(packetWriter);
            packetWriter.readPosition = packetDatastart + 108;

            int nameOffset = reader.readUInt16(packetWriter);
            int nameLengthBytes = reader.readUInt16(packetWriter);

            // The name offset is relative to headerStart and the length is in bytes, so it is
            // halved to get the number of UTF-16 code units.
            packetWriter.readPosition = packetDatastart + nameOffset;
            // Backslashes become slashes and a leading slash is dropped, so \dir\a.txt becomes
            // dir/a.txt before it is joined to the root path.
            String fileName = packetWriter.readString(nameLengthBytes / 2, Encodings.UTF_16LE).replace('\\', '/');
            if (fileName.startsWith("/")) {
                fileName = fileName.substring(1);
            }

            // needsWrite is true when the mask has any bit of 1073741826, needsReadall tests bit
            // 65536, and needsReadWriteAll tests bit 4096 of the create options and becomes the
            // open's delete-on-close flag.
            boolean needsWrite = (accessMask & 1073741826L) != 0L;
            boolean needsReadall = (accessMask & 65536L) != 0L;
            boolean needsReadWriteAll = (createOptions & 4096) != 0;

            // The tree must have been added by a TREE_CONNECT on this session; an unknown tree id
            // fails with STATUS_REQUEST_NOT_ACCEPTED.
            TimedName shareEntry = session.getTree(((PacketHeader) smb2Packet.getHeader()).treeId);
            if (shareEntry == null) {
                return this.errorResponse((PacketHeader) smb2Packet.getHeader(), NtStatus.STATUS_REQUEST_NOT_ACCEPTED);
            }

            // The empty-named tree never reaches PathUtils: the open gets an entry from
            // FileEntry7.create, always reports create action 1, and later READ and WRITE on an
            // empty-path open go to its pipe data.
            if ("".equalsIgnoreCase(shareEntry.getName())) {
                FileEntry7 fileInfo = FileEntry7.create("", "", null, true);
                long uid = fileIds.getAndIncrement();
                OpenFile of = new OpenFile(fileInfo, uid, uid);
                of.setAccessMask(accessMask);
                of.setDeleteOnClose(needsReadWriteAll);
                openFiles.put(uid, of);
                return this.buildCreateResponse(smb2Packet, session, 1, fileInfo, of);
            } else {
                // Any name with a ".." segment is refused with STATUS_ACCESS_DENIED before it is
                // joined to the root path.
                if (!isWithinShare(fileName)) {
                    return this.errorResponse((PacketHeader) smb2Packet.getHeader(), NtStatus.STATUS_ACCESS_DENIED);
                }
                // The root comes from the session's user, not from the tree name, so every
                // non-empty tree of one session resolves into the same directory.
                String resourceManager = StringUtils.joinPath(session.getUser().getRootPath(), fileName);
                // Bit 1 of the create options asks for a directory: it is checked against an
                // existing entry and chooses between createFolder and createFile for a new one.
                boolean isDirectory = (createOptions & 1) != 0;
                // A null result from PathUtils.getEntry counts as "does not exist" and leads to
                // the creation branch.
                FileEntry7 queryResult = PathUtils.getEntry(resourceManager);

                int createAction;

                NtStatus statusCode3;
                if (queryResult != null) {
                    // Checks on an existing entry run in this order: directory mismatch, write
                    // access to a read-only entry, then delete-on-close without bit 65536 in the
                    // mask; the disposition is applied only after all three pass.
                    if (isDirectory && !queryResult.directory) {
                        return this.errorResponse((PacketHeader) smb2Packet.getHeader(), NtStatus.STATUS_NOT_A_DIRECTORY);
                    }
                    if (needsWrite && !queryResult.writable) {
                        return this.errorResponse((PacketHeader) smb2Packet.getHeader(), NtStatus.STATUS_ACCESS_DENIED);
                    }
                    if (needsReadWriteAll && !needsReadall) {
                        return this.errorResponse((PacketHeader) smb2Packet.getHeader(), NtStatus.STATUS_ACCESS_DENIED);
                    }
                    // The disposition maps to the create action echoed in the reply: 0 gives 3, 1
                    // and 3 give 1, 4 and 5 give 4; 2 on an existing name is a collision and any
                    // other value is invalid.
                    switch (creationDisposition) {
                        case 0: { // FILE_SUPERSEDE
                            createAction = 3;
                            break;
                        }
                        case 1: // FILE_OPEN
                        case 3: { // FILE_OPEN_IF
                            createAction = 1;
                            break;
                        }
                        case 4: // FILE_OVERWRITE
                        case 5: { // FILE_OVERWRITE_IF
                            createAction = 4;
                            break;
                        }
                        case 2: {
                            return this.errorResponse((PacketHeader) smb2Packet.getHeader(), NtStatus.STATUS_OBJECT_NAME_COLLISION);
                        }
                        default: {
                            statusCode3 = NtStatus.STATUS_INVALID_PARAMETER;
                            return this.errorResponse((PacketHeader) smb2Packet.getHeader(), statusCode3);
                        }
                    }
                    // Supersede and overwrite empty an existing file before it is written.
                    if (createAction != 1 && !queryResult.directory) {
                        // queryResult.size is set to 0 so the reply reports the emptied length
                        // without a second lookup; directories are left as they are.
                        IoUtils.closeQuietly(PathUtils.openOutputStream(0L, resourceManager));
                        queryResult.size = 0L;
                    }
                } else {
                    // For a missing name, dispositions 1 and 4 fail with
                    // STATUS_OBJECT_NAME_NOT_FOUND, 0, 2, 3 and 5 go on to create, and any other
                    // value is invalid.
                    switch (creationDisposition) {
                        case 1: {
                            return this.errorResponse((PacketHeader) smb2Packet.getHeader(), NtStatus.STATUS_OBJECT_NAME_NOT_FOUND);
                        }
                        case 2:
                        case 3:
                        case 0: {
                            break;
                        }
                        case 4: {
                            return this.errorResponse((PacketHeader) smb2Packet.getHeader(), NtStatus.STATUS_OBJECT_NAME_NOT_FOUND);
                        }
                        case 5: {
                            break;
                        }
                        default: {
                            NtStatus statusCode4 = NtStatus.STATUS_INVALID_PARAMETER;
                            return this.errorResponse((PacketHeader) smb2Packet.getHeader(), statusCode4);
                        }
                    }

                    // EncryptionChecker.get picks the handler for the path; if creating throws,
                    // the error is only logged and queryResult stays null, which becomes
                    // STATUS_ACCESS_DENIED below.
                    try {
                        queryResult = isDirectory ? EncryptionChecker.get(resourceManager).createFolder(resourceManager) : EncryptionChecker.get(resourceManager).createFile(resourceManager);
                    } catch (Throwable throwable) {
                        LOG.error("Create error: {}", StringUtils.describe(throwable));
                    }
                    // Every newly created entry reports create action 2.
                    createAction = 2;
                }

                if (queryResult == null) {
                    return this.errorResponse((PacketHeader) smb2Packet.getHeader(), NtStatus.STATUS_ACCESS_DENIED);
                } else {
                    // The same id serves as persistent and volatile id, so later commands find the
                    // open whichever half of the file id they read.
                    long uid = fileIds.getAndIncrement();
                    OpenFile of = new OpenFile(queryResult, uid, uid);
                    of.setAccessMask(accessMask);
                    of.setDeleteOnClose(needsReadWriteAll);
                    openFiles.put(uid, of);
                    // The lease key is stored only when leasing is on and the context was found;
                    // buildCreateResponse writes a lease context exactly when the open has a key.
                    if (session.isLeasingEnabled() && array != null) {
                        of.setLeaseKey(array);
                    }
                    return this.buildCreateResponse(smb2Packet, session, createAction, queryResult, of);
                }
            }
        }
    }

    /**
     * Builds the NEGOTIATE reply for the dialect that verifyPacket already stored in this.dialect.
     * It reads the client's security mode and capabilities, echoes the capability bits it accepts,
     * sets signingEnabled, encryptionEnabled and leasingEnabled for later sessions, picks an SMB
     * 3.1.1 cipher from the client's contexts and creates the channel and encryptor when
     * encryption is on. For SMB 3.1.1 it adds negotiate contexts and feeds the finished reply into
     * the preauthentication hash.
     */
    public final byte[] handleNegotiate(Smb2Packet smb2Packet) {
        PacketWriter packetWriter;
        byte[] array;
        ValueReader reader;
        Smb2Packet smb2Packet2;
        int packetDatastart;
        Dialect dialect;
        boolean dfsCapable;
        boolean leasingCapable;
        boolean directoryleasingCapable;
        boolean encryption;
        boolean multiCreditCapable;
        PacketWriter packetWriter2;
        int n3;
        int i;
        byte[] array3;

        packetWriter = smb2Packet.getBuffer();
        packetDatastart = ((PacketHeader) smb2Packet.getHeader()).headerStart;
        dialect = this.dialect;
        smb2Packet2 = smb2Packet;
        // Security mode is read at +68, the next 2 bytes are skipped, and the 32-bit capabilities
        // follow at +72.
        packetWriter.readPosition = packetDatastart + 68;
        reader = packetWriter.reader;
        int n = reader.readUInt16(packetWriter);
        packetWriter.readUInt16();
        this.signingEnabled = ((n & 1) != 0);
        long n2 = reader.readUInt32(packetWriter);
        dfsCapable = (n2 & 1L) != 0L;
        leasingCapable = (n2 & 2L) != 0L;
        boolean largemtuCapable = (n2 & 4L) != 0L;
        multiCreditCapable = (n2 & 8L) != 0L;
        directoryleasingCapable = (n2 & 32L) != 0L;
        encryption = (n2 & 64L) != 0L;

        packetWriter2 = new PacketWriter();
        writeHeader(packetWriter2, Command.SMB2_NEGOTIATE, NtStatus.STATUS_SUCCESS, 2048, 0L, 0L, ((PacketHeader) smb2Packet2.getHeader()).messageId);
        packetWriter2.putUInt16(65);
        packetWriter2.putUInt16(this.signingEnabled ? 2 : 1);
        packetWriter2.putUInt16(dialect.value);

        // Accepted capability bits are copied from the client's value: 1, 4, 2, 32 and 8 whenever
        // set, and 64 only for an SMB3 dialect; a client sending 127 on SMB 2.1 gets 47 back,
        // since bit 16 is never echoed.
        long flags = dfsCapable ? 1L : 0L;
        if (largemtuCapable) {
            flags |= 4L;
        }
        if (dialect.isSmb3() && encryption) {
            flags |= 64L;
        }
        if (leasingCapable) {
            flags |= 2L;
        }
        if (directoryleasingCapable) {
            flags |= 32L;
        }
        if (multiCreditCapable) {
            flags |= 8L;
        }

        // The connection flags come from the echoed bits: encryption from bit 64 and leasing from
        // bit 32, not from bit 2.
        this.encryptionEnabled = (flags & 64L) != 0L;
        this.leasingEnabled = (flags & 32L) != 0L;

        // Identify negotiated cipher for SMB 3.1.1
        if (this.encryptionEnabled && dialect.isSmb311()) {
            // The context offset at +92 and the context count at +96 of the request are used only
            // when both are positive.
            packetWriter.readPosition = packetDatastart + 92;
            int o = (int) reader.readUInt32(packetWriter);
            packetWriter.readPosition = packetDatastart + 96;
            i = reader.readUInt16(packetWriter);

            if (i > 0 && o > 0) {
                packetWriter.readPosition = packetDatastart + o;
                // Each context starts with a 2-byte type and a 2-byte data length, then 4 skipped
                // bytes; its start is kept in n3 so the next context is found from a known
                // position.
                for (int j = 0; j < i; ++j) {
                    n3 = packetWriter.readPosition;
                    int type = reader.readUInt16(packetWriter);
                    int len = reader.readUInt16(packetWriter);
                    packetWriter.skip(4); // skip reserved

                    // A type 2 context holds a count and a list of 2-byte cipher ids: GCM ends the
                    // scan of that list as soon as it is seen, while CCM is taken but can still be
                    // replaced, so a list of CCM then GCM ends with GCM.
                    if (type == 2) {
                        int count2 = reader.readUInt16(packetWriter);
                        for (int m = 0; m < count2; m++) {
                            long val = reader.readUInt16(packetWriter);
                            AeadCipherSuite match = null;
                            // Each id is compared with every AeadCipherSuite value; an id with no
                            // match, or one that matches another suite, leaves cipherSuite
                            // unchanged.
                            for (AeadCipherSuite c : AeadCipherSuite.values()) {
                                if (c.value == val) {
                                    match = c;
                                    break;
                                }
                            }
                            if (match == AeadCipherSuite.AES_128_GCM) {
                                this.cipherSuite = match;
                                break;
                            } else if (match == AeadCipherSuite.AES_128_CCM) {
                                this.cipherSuite = match;
                            }
                        }
                    }

                    // Advance to the next context (8-byte aligned)
                    packetWriter.readPosition = Arithmetic.sum(n3, 8, len, 7) & ~7;
                }
            }
        }

        // An ItemSession and Encryptor exist only for an SMB3 dialect with encryption accepted;
        // the ItemSession is built from this connection, the configured server guid, the client
        // address and port, and the dialect.
        if (dialect.isSmb3() && this.encryptionEnabled && dialect.isSmb3()) {
            this.channel = new ItemSession(this, this.config.serverGuid, this.socket.getInetAddress().getHostAddress(), this.socket.getPort(), this.config, dialect);
            // createCryptoHelper is called after encryptionEnabled was set above, so the encryptor
            // receives the helper for the encrypting case.
            this.encryptor = new Encryptor(this.createCryptoHelper());
            Encryptor encryptionobj = this.encryptor;
            encryptionobj.init(this.channel);
        }

        // SMB 3.1.1 replies announce their context count, two when the cipher context follows and
        // one otherwise; older dialects write 0.
        if (dialect.isSmb311()) {
            packetWriter2.putUInt16(this.encryptionEnabled ? 2 : 1);
        } else {
            packetWriter2.putUInt16(0);
        }

        // ServerGuid.syncTimeout is given the configured server guid and the reply writer at this
        // point, between the context count and the capabilities.
        ServerGuid.syncTimeout(this.config.serverGuid, packetWriter2);
        packetWriter2.putUInt32(flags);
        packetWriter2.putUInt32(this.config.maxTransactSize);
        packetWriter2.putUInt32(this.config.maxReadSize);
        packetWriter2.putUInt32(this.config.maxWriteSize);
        // The current time in milliseconds is written unconverted, followed by a zero 8-byte
        // field.
        packetWriter2.putUInt64(System.currentTimeMillis());
        packetWriter2.putUInt64(0L);
        // The security blob is a SPNEGO init token offering only NTLMSSP; its announced offset of
        // 128 must match the write position after the fixed fields, since the blob is written
        // right after them.
        array = SpnegoInitToken.encode(SpnegoToken.NTLMSSP_OID);
        packetWriter2.putUInt16(128);
        packetWriter2.putUInt16(array.length);
        if (dialect.isSmb311()) {
            // For SMB 3.1.1 the first context sits at offset 200: the blob is written and zero
            // bytes follow until position 200.
            packetWriter2.putUInt32(200L);
            packetWriter2.putBytes(array.length, array);
            while (packetWriter2.writePosition < 200) {
                packetWriter2.putByte((byte) 0);
            }

            // The preauthentication context: type 1 with data length 38, which is 2 for the
            // algorithm count, 2 for the salt length, 2 for algorithm id 1 and the 32 salt bytes
            // of array3.
            packetWriter2.putUInt16(1);
            packetWriter2.putUInt16(38);
            packetWriter2.putReserved4();
            packetWriter2.putUInt16(1);
            packetWriter2.putUInt16(32);
            array3 = new byte[32];
            packetWriter2.putUInt16(1);
            packetWriter2.putBytes(32, array3);

            // Contexts start on 8-byte boundaries, so zeros are added before the optional cipher
            // context.
            while (packetWriter2.writePosition % 8 != 0) {
                packetWriter2.putByte((byte) 0);
            }

            // The cipher context, type 2 with 4 data bytes, names one cipher taken from
            // this.channel, which exists here because encryptionEnabled can only be true for an
            // SMB3 dialect and then the channel was created above.
            if (this.encryptionEnabled) {
                packetWriter2.putUInt16(2);
                packetWriter2.putUInt16(4);
                packetWriter2.putReserved4();
                packetWriter2.putUInt16(1);
                packetWriter2.putUInt16((int) (long) this.channel.getCipherSuite().value);
            }
        } else {
            // Older dialects carry no contexts: a zero 32-bit field, then the blob at once.
            packetWriter2.putUInt32(0L);
            packetWriter2.putBytes(array.length, array);
        }

        array3 = packetWriter2.toByteArray();
        // The reply is hashed only after it is complete, following the request hashed in
        // verifyPacket.
        if (dialect.isSmb311()) {
            this.updatePreauthHash(array3);
        }

        return array3;
    }

    /**
     * Runs the two NTLM rounds of SESSION_SETUP. A type 1 message creates a Session in
     * STATUS_MORE_PROCESSING_REQUIRED and returns a CHALLENGE carrying a fresh 8-byte server
     * challenge; a type 3 message finds that session by the header id, matches the user, checks
     * the NTLMv2 proof and derives the session, signing and cipher keys before setting
     * STATUS_SUCCESS. Any other token, a missing session or a failed check returns an error and
     * leaves the session's status as it was.
     */
    public final byte[] handleSessionSetup(Smb2Packet smb2Packet) throws EncodingException {
        String domain = "";
        Dialect dialect = this.dialect;
        PacketWriter packetWriter = smb2Packet.getBuffer();
        int packetDatastart = ((PacketHeader) smb2Packet.getHeader()).headerStart;
        // The security buffer offset, relative to headerStart, is read at +76 and its length at
        // +78.
        packetWriter.readPosition = packetDatastart + 76;
        ValueReader reader = packetWriter.reader;
        int n2 = reader.readUInt16(packetWriter);
        int n3 = reader.readUInt16(packetWriter);
        packetWriter.readPosition = packetDatastart + n2;
        byte[] array = new byte[n3];
        packetWriter.readBytes(n3, array);
        // A token shorter than 8 bytes is dropped; one not starting with "NTLMSSP" is unwrapped as
        // a SPNEGO init token, and if that decode throws, as a SPNEGO response token. If both
        // throw, array keeps the raw token and fails the signature test below; a decoded token
        // without an inner token leaves array null.
        if (array.length < 8) {
            array = null;
        } else if (!new String(array, 0, 7).startsWith("NTLMSSP")) {
            try {
                SpnegoInitToken spnegoToken = new SpnegoInitToken();
                spnegoToken.decode(array);
                array = spnegoToken.mechToken;
            } catch (Exception ignored) {
                try {
                    SpnegoToken spnegoToken = new SpnegoToken();
                    spnegoToken.decode(array);
                    array = spnegoToken.responseToken;
                } catch (Exception ignored2) {
                }
            }
        }
        NtStatus statusCode = NtStatus.STATUS_ACCESS_DENIED;
        if (array == null) {
            return this.errorResponse((PacketHeader) smb2Packet.getHeader(), statusCode);
        }
        byte[] array4 = new byte[0];
        Map sessionMap = this.sessions;
        NtStatus statusCode2 = NtStatus.STATUS_MORE_PROCESSING_REQUIRED;
        Session session;
        long sessionId;
        // Byte 8 is the NTLM message type: anything other than 1 or 3, or a token without the
        // NTLMSSP signature, gets STATUS_ACCESS_DENIED.
        if (array.length < 8 || !new String(array, 0, 8).startsWith("NTLMSSP") || array[8] != 1) {
            if (array.length < 8 || !new String(array, 0, 8).startsWith("NTLMSSP") || array[8] != 3) {
                return this.errorResponse((PacketHeader) smb2Packet.getHeader(), statusCode);
            }
            // The second round must carry the session id that the CHALLENGE reply returned; with
            // no such session the request is refused.
            sessionId = ((PacketHeader) smb2Packet.getHeader()).sessionId;
            session = (Session) sessionMap.get(sessionId);
            if (session == null) {
                return this.errorResponse((PacketHeader) smb2Packet.getHeader(), statusCode);
            }

            // Parse the user name from the NTLM AUTHENTICATE message
            String o3;
            try {
                // User name: a 16-bit length at byte 36 and a 32-bit offset at byte 40 of the NTLM
                // message, decoded as UTF-16LE; a range past the end or any exception leaves o3
                // empty.
                int nameLen = (array[36] & 0xFF) | (array[37] & 0xFF) << 8;
                int nameOff = (array[40] & 0xFF) | (array[41] & 0xFF) << 8 | (array[42] & 0xFF) << 16 | (array[43] & 0xFF) << 24;
                if (nameOff + nameLen <= array.length) {
                    o3 = new String(array, nameOff, nameLen, Encodings.UTF_16LE);
                } else {
                    o3 = "";
                }
            } catch (Exception ignored) {
                o3 = "";
            }

            // Only the first configured user whose name equals o3 ignoring case is set; with no
            // match the session keeps its user, which starts as null and is reset to null after
            // each failed attempt below.
            Iterator iterator = this.users.iterator();
            while (iterator.hasNext()) {
                // Match against the configured users
                UserCredentials u = (UserCredentials) iterator.next();
                if (u.getUserName().equalsIgnoreCase(o3)) {
                    session.setUser(u);
                    break;
                }
            }

            UserCredentials user = session.getUser();
            NtStatus logonFailure = NtStatus.STATUS_LOGON_FAILURE;
            if (user == null) {
                return this.errorResponse((PacketHeader) smb2Packet.getHeader(), logonFailure);
            }
            // addShares puts this user's root path under the user name in shares before the
            // response is checked.
            this.addShares(session.getUser());
            // The descriptor at 20 gives the NT response and the one at 52, read below, the
            // encrypted session key; each is null when its range falls outside the token.
            byte[] o5 = readBlob(20, array);

            // Without an NT response and a server challenge the user cannot be verified
            if (o5 == null || session.getServerChallenge() == null) {
                session.setUser(null);
                return this.errorResponse((PacketHeader) smb2Packet.getHeader(), logonFailure);
            }

            try {
                // Domain name: length at byte 28 and offset at byte 32; it stays empty when the
                // offset is zero or the range is out of bounds, and it enters the NTLMv2 key
                // exactly as sent, without any case change.
                int domLen = (array[28] & 0xFF) | (array[29] & 0xFF) << 8;
                int domOff = (array[32] & 0xFF) | (array[33] & 0xFF) << 8 | (array[34] & 0xFF) << 16 | (array[35] & 0xFF) << 24;
                if (domOff > 0 && domOff + domLen <= array.length) {
                    domain = new String(array, domOff, domLen, Encodings.UTF_16LE);
                }
            } catch (Exception ignored) {
            }

            byte[] o2 = readBlob(52, array);
            byte[] sessionKey = null;
            try {
                new Random();
                TypedHelper crypto = this.createCryptoHelper();

                // An NT response under 16 bytes has no room for the proof, so no key is derived
                // and the login ends as a logon failure.
                if (o5.length < 16) {
                    AppLogger.infoTagged(LOG.tag, "Invalid NTResponse received.");
                } else {
                    UserCredentials user2 = session.getUser();
                    // Guest accounts skip the proof check and get a newly allocated 16-byte array
                    // as their session key.
                    if (user2.isGuest()) {
                        sessionKey = new byte[16];
                        LOG.info("NTLMv2 Verification successful for user: {}", user2.getUserName());
                    } else {
                        String password = user2.getPassword();
                        String logonUser = user2.getUserName();
                        // ntHash is NtlmCrypto.hmacMd5 keyed by ImageCrypto.ntHash of the
                        // password, over the upper-cased user name followed by the domain, both
                        // converted by NtlmCrypto.unicodeBytes; only the user name is upper-cased.
                        byte[] ntHash = NtlmCrypto.hmacMd5(crypto, ImageCrypto.ntHash(password), NtlmCrypto.unicodeBytes(logonUser.toUpperCase()), NtlmCrypto.unicodeBytes(domain));

                        // The NT response splits into its first 16 bytes, the client's proof, and
                        // the remainder, the client blob; a 64-byte response leaves a 48-byte
                        // blob.
                        byte[] ntProof = new byte[16];
                        System.arraycopy(o5, 0, ntProof, 0, 16);
                        byte[] blob = new byte[o5.length - 16];
                        System.arraycopy(o5, 16, blob, 0, blob.length);
                        // The expected proof is the same HMAC keyed by ntHash over the server
                        // challenge kept in the session and then the blob; MessageDigest.isEqual
                        // compares the two arrays without stopping at the first differing byte.
                        byte[] calculatedProof = NtlmCrypto.hmacMd5(this.createCryptoHelper(), ntHash, session.getServerChallenge(), blob);
                        if (!MessageDigest.isEqual(calculatedProof, ntProof)) {
                            LOG.error("NTLMv2 Verification failed: Challenge/Response mismatch. User: {}, Domain: {}", user2.getUserName(), domain);
                        } else {
                            // baseKey is the HMAC of the proof under ntHash; when the token
                            // carries an encrypted session key, Arc4 keyed by baseKey turns it
                            // into the session key, and otherwise baseKey itself is the session
                            // key.
                            byte[] baseKey = NtlmCrypto.hmacMd5(crypto, ntHash, new byte[][]{ntProof});
                            if (o2 != null && o2.length > 0) {
                                byte[] decryptedKey = new byte[o2.length];
                                (new Arc4((byte) 2, baseKey)).process(o2, o2.length, decryptedKey);
                                sessionKey = decryptedKey;
                            } else {
                                LOG.info("NTLMv2 Verification successful for user: {}", user2.getUserName());
                                sessionKey = baseKey;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception while deriving the key ends in STATUS_LOGON_FAILURE through the
                // null check below.
                LOG.error("Failed to derive NTLMv2 session key", e);
                sessionKey = null;
            }

            if (sessionKey == null) {
                session.setUser(null);
                return this.errorResponse((PacketHeader) smb2Packet.getHeader(), logonFailure);
            }

            // The session key is wrapped as an HmacSHA256 key; for dialects before SMB3 it also
            // serves as the signing key.
            session.setSessionKey(new SecretKeySpec(sessionKey, "HmacSHA256"));
            if (session.getDialect().isSmb3()) {
                SecretKey keyDerivation = session.getSessionKey();
                TypedHelper crypto = this.createCryptoHelper();
                // SMB 3.1.1 derives the signing key with the preauthentication hash as context,
                // which at this point covers every message hashed before this reply; SMB 3.0 and
                // 3.0.2 use fixed label and context constants instead.
                if (session.getDialect().isSmb311()) {
                    session.setSigningKey(SmbKdf.deriveKey(crypto, keyDerivation, SmbKdf.SIGNING_LABEL_311, this.preauthHash, "AesCmac"));
                } else {
                    session.setSigningKey(SmbKdf.deriveKey(crypto, keyDerivation, SmbKdf.SIGNING_LABEL_30, SmbKdf.SIGNING_CONTEXT_30, "AesCmac"));
                }

                // Cipher keys are derived only for sessions flagged for encryption, with the
                // channel's cipher transformation as the algorithm name; SMB 3.1.1 takes labels
                // and the preauthentication hash, older SMB3 dialects one label with separate
                // encryption and decryption contexts.
                if (session.isEncryptionEnabled()) {
                    String macAlg = this.channel.getCipherSuite().transformation;
                    if (session.getDialect().isSmb311()) {
                        SmbKdf.deriveKey(crypto, keyDerivation, SmbKdf.APPLICATION_LABEL_311, this.preauthHash, macAlg);
                        session.setEncryptionKey(SmbKdf.deriveKey(crypto, keyDerivation, SmbKdf.ENCRYPTION_LABEL_311, this.preauthHash, macAlg));
                        session.setDecryptionKey(SmbKdf.deriveKey(crypto, keyDerivation, SmbKdf.DECRYPTION_LABEL_311, this.preauthHash, macAlg));
                    } else {
                        byte[] v3 = SmbKdf.CIPHER_LABEL_30;
                        session.setEncryptionKey(SmbKdf.deriveKey(crypto, keyDerivation, v3, SmbKdf.ENCRYPTION_CONTEXT_30, macAlg));
                        session.setDecryptionKey(SmbKdf.deriveKey(crypto, keyDerivation, v3, SmbKdf.DECRYPTION_CONTEXT_30, macAlg));
                    }
                }
            } else {
                session.setSigningKey(session.getSessionKey());
            }
            // The status set here is the status written into the reply header below and ends the
            // NTLM exchange for this session.
            session.setStatus(NtStatus.STATUS_SUCCESS);
        } else {
            // Build the NTLM CHALLENGE message
            PacketWriter challengeWriter = new PacketWriter();
            // CHALLENGE layout: 8-byte signature, type 2, target name length, maximum and offset
            // 56, a flags word, the server challenge, 8 reserved bytes, target info length,
            // maximum and offset, then 8 version bytes; 8+4+8+4+8+8+8+8 = 56, so the target name
            // starts right after these fields.
            byte[] signature = "NTLMSSP\0".getBytes(Encodings.US_ASCII);
            challengeWriter.putBytes(signature.length, signature);
            challengeWriter.putUInt32(2L);
            Charset unicode = Encodings.UTF_16LE;
            // Names are sent in UTF-16LE: "WORKGROUP" is 9 characters, so 18 bytes, and the target
            // info therefore starts at 56 + 18 = 74.
            byte[] domainBytes = "WORKGROUP".getBytes(unicode);
            byte[] serverNameBytes = "MIX-SMB-SERVER".getBytes(unicode);
            // The timestamp adds 11644473600000 to the milliseconds and multiplies by 10000, the
            // same conversion this class uses for file times; a time of 0 would give
            // 116444736000000000.
            long timestamp = (System.currentTimeMillis() + 11644473600000L) * 10000L;
            PacketWriter targetInfo = new PacketWriter();
            // Target info is a list of pairs, each a 2-byte id, a 2-byte length and the value: ids
            // 2 and 4 carry the domain name, 1 and 3 the server name, 7 the 8-byte timestamp, and
            // id 0 with length 0 ends the list.
            targetInfo.putUInt16(2);
            targetInfo.putUInt16(domainBytes.length);
            targetInfo.putBytes(domainBytes.length, domainBytes);
            targetInfo.putUInt16(1);
            targetInfo.putUInt16(serverNameBytes.length);
            targetInfo.putBytes(serverNameBytes.length, serverNameBytes);
            targetInfo.putUInt16(4);
            targetInfo.putUInt16(domainBytes.length);
            targetInfo.putBytes(domainBytes.length, domainBytes);
            targetInfo.putUInt16(3);
            targetInfo.putUInt16(serverNameBytes.length);
            targetInfo.putBytes(serverNameBytes.length, serverNameBytes);
            targetInfo.putUInt16(7);
            targetInfo.putUInt16(8);
            targetInfo.putUInt64(timestamp);
            targetInfo.putUInt16(0);
            targetInfo.putUInt16(0);
            byte[] targetInfoBytes = targetInfo.toByteArray();
            challengeWriter.putUInt16(domainBytes.length);
            challengeWriter.putUInt16(domainBytes.length);
            challengeWriter.putUInt32(56L);
            challengeWriter.putUInt32(1653244437L);
            byte[] serverChallenge = new byte[8];
            // The challenge bytes come from SecureRandom, so each CHALLENGE differs, and they land
            // at byte 24 of the message.
            new java.security.SecureRandom().nextBytes(serverChallenge);
            challengeWriter.putBytes(8, serverChallenge);
            challengeWriter.putReserved(8);
            challengeWriter.putUInt16(targetInfoBytes.length);
            challengeWriter.putUInt16(targetInfoBytes.length);
            challengeWriter.putUInt32(domainBytes.length + 56);
            challengeWriter.putByte((byte) 10);
            challengeWriter.putByte((byte) 0);
            // The version bytes are 10, 0, 19041 as a little-endian 16-bit value, three reserved
            // bytes and 15.
            challengeWriter.putUInt16(19041);
            challengeWriter.putReserved(3);
            challengeWriter.putByte((byte) 15);
            challengeWriter.putBytes(domainBytes.length, domainBytes);
            challengeWriter.putBytes(targetInfoBytes.length, targetInfoBytes);
            array4 = challengeWriter.toByteArray();
            // The challenge is read back from bytes 24 to 31, where it was written after 8+4+8+4 =
            // 24 bytes, and kept in the session for the second round.
            byte[] challenge = new byte[8];
            System.arraycopy(array4, 24, challenge, 0, 8);
            // The new session copies the connection's signing, encryption and leasing flags and
            // the dialect as they are now, so a later NEGOTIATE does not alter it.
            sessionId = SmbServerConnection.sessionIds.getAndIncrement();
            session = new Session(sessionId);
            session.setServerChallenge(challenge);
            session.setSigningRequired(this.signingEnabled);
            session.setEncryptionEnabled(this.encryptionEnabled);
            session.setLeasingEnabled(this.leasingEnabled);
            session.setDialect(dialect);
            session.setStatus(statusCode2);
            sessionMap.put(sessionId, session);
        }

        PacketHeader header = (PacketHeader) smb2Packet.getHeader();
        PacketWriter packetWriter2 = new PacketWriter();
        // The header status is the session's status: STATUS_MORE_PROCESSING_REQUIRED after the
        // CHALLENGE, STATUS_SUCCESS after a good second round.
        writeHeader(packetWriter2, Command.SMB2_SESSION_SETUP, session.getStatus(), 2048, sessionId, 0L, header.messageId);
        packetWriter2.putUInt16(9);
        // Session flags: 1 for an authenticated guest, 4 for an authenticated session with
        // encryption, 0 otherwise.
        if (session.isAuthenticated() && session.getUser().isGuest()) {
            packetWriter2.putUInt16(1);
        } else {
            packetWriter2.putUInt16(session.isAuthenticated() && session.isEncryptionEnabled() ? 4 : 0);
        }

        boolean morePocessingRequired = session.getStatus() == statusCode2;
        SpnegoToken spnegoToken = new SpnegoToken();

        // While more processing is required the SPNEGO reply has negState 1, the NTLMSSP mechanism
        // and the CHALLENGE as its token; the final reply has negState 0 and no token.
        if (morePocessingRequired) {
            spnegoToken.negState = BigInteger.valueOf(1L);
            spnegoToken.supportedMech = SpnegoToken.NTLMSSP_OID;
            spnegoToken.responseToken = array4;
        } else {
            spnegoToken.negState = BigInteger.valueOf(0L);
        }

        PacketWriter writer = new PacketWriter();
        spnegoToken.encode(writer);
        byte[] securityBuffer = writer.toByteArray();
        // Security buffer offset 72 is the 64 header bytes plus the 8 fixed bytes in front of the
        // buffer.
        packetWriter2.putUInt16(72);
        packetWriter2.putUInt16(securityBuffer.length);
        packetWriter2.putBytes(securityBuffer.length, securityBuffer);
        byte[] array2 = packetWriter2.toByteArray();
        // On SMB 3.1.1 every SESSION_SETUP reply is hashed, the final one included, after the keys
        // were already derived from the earlier value.
        if (session.getDialect().isSmb311()) {
            this.updatePreauthHash(array2);
        }

        // finalizeResponse protects the reply only when session.isAuthenticated() holds, so
        // protection of these replies depends on the status set above.
        return this.finalizeResponse(array2, session);
    }

    /**
     * Writes the CREATE reply for an open: oplock byte 9 when the open has a lease key and 0
     * otherwise, the create action n, four times, two sizes, attributes, the file id twice and,
     * with a lease key, one lease create context. The time fields use modified, access, modified
     * and created time in that order.
     */
    public final byte[] buildCreateResponse(Smb2Packet smb2Packet, Session session, int n, FileEntry7 fileInfo, OpenFile openFile) {
        PacketWriter packetWriter = new PacketWriter();
        writeHeader(packetWriter, Command.SMB2_CREATE, NtStatus.STATUS_SUCCESS, 2048, ((PacketHeader) smb2Packet.getHeader()).sessionId, ((PacketHeader) smb2Packet.getHeader()).treeId, ((PacketHeader) smb2Packet.getHeader()).messageId);
        // 89 is the structure size written for this reply.
        packetWriter.putUInt16(89);
        byte[] createContext = openFile.getLeaseKey();
        if (createContext != null) {
            packetWriter.putByte((byte) 9);
        } else {
            packetWriter.putByte((byte) 0);
        }

        packetWriter.putByte((byte) 0);
        packetWriter.putUInt32((long) n);
        // Times are converted by adding 11644473600000 to the milliseconds and multiplying by
        // 10000, so 1000 ms becomes 116444736010000000.
        packetWriter.putUInt64((fileInfo.modifiedTime + 11644473600000L) * 10000L);
        packetWriter.putUInt64((fileInfo.accessTime + 11644473600000L) * 10000L);
        packetWriter.putUInt64((fileInfo.modifiedTime + 11644473600000L) * 10000L);
        packetWriter.putUInt64((fileInfo.createdTime + 11644473600000L) * 10000L);
        // Both size fields carry fileInfo.size.
        packetWriter.putUInt64((long) fileInfo.size);
        packetWriter.putUInt64((long) fileInfo.size);
        packetWriter.putUInt32(fileAttributes(fileInfo));
        packetWriter.putUInt32(0L);
        packetWriter.putUInt64(openFile.getPersistentId());
        packetWriter.putUInt64(openFile.getVolatileId());
        // With a lease key the context offset is 89 and its length 32; otherwise both fields are
        // zero.
        if (createContext != null) {
            packetWriter.putUInt32(89L);
            packetWriter.putUInt32(32L);
        } else {
            packetWriter.putUInt32(0L);
            packetWriter.putUInt32(0L);
        }

        if (createContext != null) {
            // The writer is moved to headerStart + 153 of the request before the context is
            // written, after ensureCapacity grows it to cover that position.
            int all = ((PacketHeader) smb2Packet.getHeader()).headerStart + 153;
            packetWriter.ensureCapacity(all - packetWriter.writePosition);
            packetWriter.writePosition = all;
            // Context header: next offset 0, name offset 12, name length 4, 2 reserved bytes, data
            // length 32, then the name bytes, the 16-byte lease key, the lease state from flag
            // bits 2 and 3, and 12 reserved bytes.
            packetWriter.putUInt32(0L);
            packetWriter.putUInt16(12);
            packetWriter.putUInt16(4);
            packetWriter.putReserved(2);
            packetWriter.putUInt16(32);
            byte[] temp = "".getBytes();
            packetWriter.putBytes(temp.length, temp);
            packetWriter.putBytes(createContext.length, createContext);
            packetWriter.putUInt32(Arithmetic.flagBit(2) | Arithmetic.flagBit(3));
            packetWriter.putReserved(12);
        }

        return this.finalizeResponse(packetWriter.toByteArray(), session);
    }

    /**
     * Handles one received frame, which may hold a compound chain. Each segment is either a
     * transform-header frame, decrypted with the session's decryption key and split into its
     * commands, or a plain message that verifyPacket checks before it is handled; the next segment
     * is found through each header's next-command offset. All replies are joined into one compound
     * reply, each but the last padded to 8 bytes with its next-command offset set, and sent with a
     * 4-byte length prefix; any exception is logged and nothing is sent for that frame.
     */
    public final void processIncoming(byte[] packet) {
        byte[] response = null;
        byte[] data = null;
        int offset = 0;
        DataOutputStream outputStream = this.output;
        KeyCodec frame = this.frameParser;
        KeyCodec request = this.requestParser;

        try {
            ArrayList responses = new ArrayList();

            while (offset < packet.length) {
                // Get current segment
                if (offset > 0) {
                    data = new byte[packet.length - offset];
                    System.arraycopy(packet, offset, data, 0, data.length);
                } else {
                    data = packet;
                }
                if (frame.matches(data)) {
                    SessionPacket enc = (SessionPacket) frame.read(data);
                    byte[] decryptedData = null;
                    // Decryption needs an encryptor that accepts the frame and a session, named in
                    // the transform header, with encryption on; otherwise the exception below
                    // drops the whole frame.
                    if (this.encryptor.canDecrypt(enc)) {
                        long encSessionId = ((EncryptedHeader) enc.getHeader()).sessionId;
                        Session session = (Session) sessions.get(encSessionId);
                        if (session != null && session.isEncryptionEnabled()) {
                            decryptedData = this.encryptor.decrypt(enc, session.getDecryptionKey());
                        }
                    }
                    if (decryptedData == null) {
                        throw new WrappedException3("Decrypting package failed!");
                    }
                    int ptr;
                    long nextCmdOff;
                    // Commands inside the decrypted payload are chained by next-command offsets
                    // from each command's start; a zero offset or bytes that are not a plain SMB2
                    // message end the chain, and these commands go to handleRequest without
                    // passing through verifyPacket.
                    for (ptr = 0; ptr < decryptedData.length; ptr += (int) nextCmdOff) {
                        byte[] decryptedData2;
                        if (ptr > 0) {
                            decryptedData2 = new byte[decryptedData.length - ptr];
                            System.arraycopy(decryptedData, ptr, decryptedData2, 0, decryptedData2.length);
                        } else {
                            decryptedData2 = decryptedData;
                        }
                        if (!request.matches(decryptedData2)) {
                            break;
                        }
                        Smb2Packet smb2Packet = (Smb2Packet) request.read(decryptedData2);
                        responses.add(this.handleRequest(smb2Packet));
                        nextCmdOff = ((PacketHeader) smb2Packet.getHeader()).nextCommand;
                        if (nextCmdOff == 0L) {
                            break;
                        }
                    }
                } else {
                    if (!request.matches(data)) {
                        break;
                    }
                    Smb2Packet smb2Packet = (Smb2Packet) request.read(data);
                    int resLen2;
                    // A positive next-command offset bounds this command, otherwise it runs to the
                    // end of the segment; the bounded copy in response is what verifyPacket checks
                    // and hashes.
                    if (((PacketHeader) smb2Packet.getHeader()).nextCommand > 0) {
                        resLen2 = ((PacketHeader) smb2Packet.getHeader()).nextCommand;
                    } else {
                        resLen2 = data.length;
                    }

                    if (resLen2 < data.length) {
                        response = new byte[resLen2];
                        System.arraycopy(data, 0, response, 0, response.length);
                    } else {
                        response = data;
                    }
                    // A failed check answers with STATUS_ACCESS_DENIED instead of running the
                    // command.
                    if (!this.verifyPacket(response, smb2Packet)) {
                        responses.add(this.errorResponse((PacketHeader) smb2Packet.getHeader(), NtStatus.STATUS_ACCESS_DENIED));
                    } else {
                        responses.add(this.handleRequest(smb2Packet));
                    }
                }

                long nextCmdOff;
                // The segment is parsed again only to read its next-command offset; an encrypted
                // segment always ends the loop after its one frame.
                if (!frame.matches(data)) {
                    Smb2Packet packet2 = (Smb2Packet) request.read(data);
                    nextCmdOff = ((PacketHeader) packet2.getHeader()).nextCommand;
                    if (nextCmdOff != 0L) {
                        offset += (int) nextCmdOff;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
            if (!responses.isEmpty()) {
                GrowableByteStream bs = new GrowableByteStream();
                for (int i = 0; i < responses.size(); ++i) {
                    byte[] resData = (byte[]) responses.get(i);
                    if (i < responses.size() - 1) {
                        // (length + 7) & 0xFFFFFFF8 rounds up to a multiple of 8, so a 137-byte
                        // reply becomes 144 and bytes 20 to 23, the next-command field from
                        // writeHeader, get 144, 0, 0, 0; masking byte 20 with 0xF8 changes nothing
                        // because the value is already a multiple of 8.
                        final int paddedLen = resData.length + 7 & 0xFFFFFFF8;
                        // The signed test reads the protocol byte and bit 8 of the flags byte at
                        // 16 before padding, so only replies that start with 0xFE and were signed
                        // are signed again.
                        final boolean signed = resData[0] == (byte) 0xFE && (resData[16] & 8) != 0;
                        resData = Arrays.copyOf(resData, paddedLen);
                        resData[20] = (byte) (paddedLen & 0xF8);
                        resData[21] = (byte) (paddedLen >> 8 & 0xFF);
                        resData[22] = (byte) (paddedLen >> 16 & 0xFF);
                        resData[23] = (byte) (paddedLen >> 24 & 0xFF);
                        if (signed) {
                            // The signature covers the next-command offset and the padding, so a signed reply is signed again.
                            resData = this.finalizeResponse(resData, (Session) sessions.get(((PacketHeader) ((Smb2Packet) request.read(resData)).getHeader()).sessionId));
                        }
                        bs.write(resData);
                        for (int k = 0; k < paddedLen - resData.length; ++k) {
                            bs.write(0);
                        }
                    } else {
                        // The last reply keeps its own length and a zero next-command offset.
                        bs.write(resData);
                    }
                }
                final byte[] resPacket = bs.toByteArray();
                // Frame prefix: a zero byte, then the length in 3 big-endian bytes, the same shape
                // run reads; a 300-byte reply is sent after 00 00 01 2C.
                outputStream.write(0);
                outputStream.write(resPacket.length >> 16 & 0xFF);
                outputStream.write(resPacket.length >> 8 & 0xFF);
                outputStream.write(resPacket.length & 0xFF);
                outputStream.write(resPacket);
                outputStream.flush();
            }
        } catch (Exception e) {
            LOG.error("Error handling packet: {}", StringUtils.describe(e));
        }

    }

    /**
     * Dispatches one parsed command by the header's command field and returns its finished reply
     * bytes. NEGOTIATE, SESSION_SETUP and CREATE go to their own methods, the other supported
     * commands are built inline, and any other command gets STATUS_NOT_IMPLEMENTED. Several inline
     * cases look up the open in openFiles and the session in sessions and answer with an error
     * status when one is missing; any Throwable is rethrown unchanged through sneakyThrow and ends
     * the whole frame in processIncoming.
     */
    public final byte[] handleRequest(Smb2Packet smb2Packet) {
        try {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            switch (((PacketHeader) smb2Packet.getHeader()).command) {
                case SMB2_NEGOTIATE:
                    return this.handleNegotiate(smb2Packet);
                case SMB2_SESSION_SETUP:
                    return this.handleSessionSetup(smb2Packet);
                case SMB2_LOGOFF: {
                    // The session is looked up only so the reply can be signed or encrypted;
                    // without one a success reply still goes out, unprotected.
                    final long sessionId1 = ((PacketHeader) smb2Packet.getHeader()).sessionId;
                    final Session session1 = (Session) sessions.get(sessionId1);
                    final PacketWriter packetWriter1 = new PacketWriter();
                    writeHeader(packetWriter1, Command.SMB2_LOGOFF, NtStatus.STATUS_SUCCESS, 2048, sessionId1, 0L, ((PacketHeader) smb2Packet.getHeader()).messageId);
                    packetWriter1.putUInt16(4);
                    packetWriter1.putReserved(2);
                    return this.finalizeResponse(packetWriter1.toByteArray(), session1);
                }
                case SMB2_TREE_CONNECT: {
                    final long messageId = ((PacketHeader) smb2Packet.getHeader()).messageId;
                    final long sessionId = ((PacketHeader) smb2Packet.getHeader()).sessionId;
                    final Session session = (Session) sessions.get(sessionId);
                    if (session == null) {
                        return this.errorResponse((PacketHeader) smb2Packet.getHeader(), NtStatus.STATUS_USER_SESSION_DELETED);
                    }
                    else {
                        final PacketWriter packetWriter2 = smb2Packet.getBuffer();
                        final int packetData3 = ((PacketHeader) smb2Packet.getHeader()).headerStart;
                        // Path offset, relative to headerStart, at +68 and byte length at +70;
                        // only the part after the last backslash is kept, so \\host\docs becomes
                        // docs.
                        packetWriter2.readPosition = packetData3 + 68;
                        final ValueReader reader2 = packetWriter2.reader;
                        final int a5 = reader2.readUInt16(packetWriter2);
                        final int a6 = reader2.readUInt16(packetWriter2);
                        packetWriter2.readPosition = packetData3 + a5;
                        final String u2 = packetWriter2.readString(a6 / 2, Encodings.UTF_16LE);
                        final String substring = u2.substring(u2.lastIndexOf("\\") + 1);
                        // The tree is stored in the session under a new id, and that id goes out
                        // in the reply header for the client to send with later commands.
                        final long timedName = session.nextTreeId();
                        session.addTree(new TimedName(timedName, substring));
                        final PacketWriter packetWriter3 = new PacketWriter();
                        writeHeader(packetWriter3, Command.SMB2_TREE_CONNECT, NtStatus.STATUS_SUCCESS, 2048, sessionId, timedName, messageId);
                        packetWriter3.putUInt16(16);
                        long a7;
                        long n2;
                        int n;
                        // The empty-named share replies with share type 2 and zero flags and
                        // capabilities, any other name with type 1, flags 16 and capabilities 35;
                        // all get the fixed access value 2032127.
                        if (substring.equalsIgnoreCase("")) {
                            n2 = 0L;
                            n = 2;
                            a7 = 0L;
                        }
                        else {
                            a7 = 16L;
                            n2 = 35L;
                            n = 1;
                        }
                        packetWriter3.putByte((byte) n);
                        packetWriter3.putByte((byte) 0);
                        packetWriter3.putUInt32(a7);
                        packetWriter3.putUInt32(n2);
                        packetWriter3.putUInt32(2032127L);
                        return this.finalizeResponse(packetWriter3.toByteArray(), session);
                    }
                }
                case SMB2_TREE_DISCONNECT: {
                    final long smb2 = ((PacketHeader) smb2Packet.getHeader()).sessionId;
                    final Session session2 = (Session) sessions.get(smb2);
                    final PacketWriter packetWriter4 = new PacketWriter();
                    writeHeader(packetWriter4, Command.SMB2_TREE_DISCONNECT, NtStatus.STATUS_SUCCESS, 2048, smb2, ((PacketHeader) smb2Packet.getHeader()).treeId, ((PacketHeader) smb2Packet.getHeader()).messageId);
                    packetWriter4.putUInt16(4);
                    packetWriter4.putReserved(2);
                    return this.finalizeResponse(packetWriter4.toByteArray(), session2);
                }
                case SMB2_CREATE: {
                    return this.handleCreate(smb2Packet);
                }
                case SMB2_CLOSE: {
                    final PacketWriter packetWriter5 = smb2Packet.getBuffer();
                    // The file id is read at +72 and the open is removed before the session check,
                    // so a CLOSE always drops the handle and applies delete-on-close even when its
                    // session is gone.
                    packetWriter5.readPosition = ((PacketHeader) smb2Packet.getHeader()).headerStart + 72;
                    ValueReader reader5 = packetWriter5.reader;
                    final long a9 = reader5.readUInt64(packetWriter5);
                    final OpenFile openFile = (OpenFile) openFiles.remove(Long.valueOf(a9));
                    if (openFile != null && openFile.isDeleteOnClose()) {
                        PathUtils.deleteFile(openFile.getPath(), openFile.isDirectory());
                    }
                    final long sessionId3 = ((PacketHeader) smb2Packet.getHeader()).sessionId;
                    final Session session3 = (Session) sessions.get(sessionId3);
                    if (session3 == null) {
                        return this.errorResponse((PacketHeader) smb2Packet.getHeader(), NtStatus.STATUS_USER_SESSION_DELETED);
                    }
                    final PacketWriter packetWriter6 = new PacketWriter();
                    writeHeader(packetWriter6, Command.SMB2_CLOSE, NtStatus.STATUS_SUCCESS, 2048, session3.getId(), ((PacketHeader) smb2Packet.getHeader()).treeId, ((PacketHeader) smb2Packet.getHeader()).messageId);
                    packetWriter6.putUInt16(60);
                    packetWriter6.putUInt16(0);
                    packetWriter6.putReserved(4);
                    // All four time fields receive the same current time value.
                    final long currentTimeMillis = System.currentTimeMillis();
                    packetWriter6.putUInt64(currentTimeMillis);
                    packetWriter6.putUInt64(currentTimeMillis);
                    packetWriter6.putUInt64(currentTimeMillis);
                    packetWriter6.putUInt64(currentTimeMillis);
                    // A handle that was not open still gets a success reply, with zero sizes and
                    // attributes.
                    packetWriter6.putUInt64((openFile != null) ? openFile.getEntry().size : 0L);
                    packetWriter6.putUInt64((openFile != null) ? openFile.getEntry().size : 0L);
                    packetWriter6.putUInt32((openFile != null) ? (int) fileAttributes(openFile.getEntry()) : 0L);
                    return this.finalizeResponse(packetWriter6.toByteArray(), session3);
                }
                case SMB2_FLUSH: {
                    final long sessionId4 = ((PacketHeader) smb2Packet.getHeader()).sessionId;
                    final Session session4 = (Session) sessions.get(sessionId4);
                    if (session4 == null) {
                        return this.errorResponse((PacketHeader) smb2Packet.getHeader(), NtStatus.STATUS_USER_SESSION_DELETED);
                    }
                    final PacketWriter packetWriter7 = new PacketWriter();
                    writeHeader(packetWriter7, Command.SMB2_FLUSH, NtStatus.STATUS_SUCCESS, 2048, session4.getId(), ((PacketHeader) smb2Packet.getHeader()).treeId, ((PacketHeader) smb2Packet.getHeader()).messageId);
                    packetWriter7.putUInt16(4);
                    packetWriter7.putReserved(2);
                    return this.finalizeResponse(packetWriter7.toByteArray(), session4);
                }
                case SMB2_READ: {
                    final PacketWriter packetWriter8 = smb2Packet.getBuffer();
                    final int packetData4 = ((PacketHeader) smb2Packet.getHeader()).headerStart;
                    packetWriter8.readPosition = packetData4 + 68;
                    // Read length at +68, file offset at +72 and file id at +88; since both ids of
                    // an open are equal, reading this half alone finds it.
                    final int w = packetWriter8.readInt32();
                    final ValueReader reader6 = packetWriter8.reader;
                    final long a10 = reader6.readUInt64(packetWriter8);
                    packetWriter8.readPosition = packetData4 + 88;
                    final long a11 = reader6.readUInt64(packetWriter8);
                    final OpenFile openFile2 = (OpenFile) openFiles.get(a11);
                    if (openFile2 == null) {
                        return this.errorResponse((PacketHeader) smb2Packet.getHeader(), NtStatus.STATUS_INVALID_HANDLE);
                    }
                    // The open must have at least one bit of 0x90000001 in its access mask to be
                    // read.
                    if ((openFile2.getAccessMask() & 0x90000001L) == 0x0L) {
                        return this.errorResponse((PacketHeader) smb2Packet.getHeader(), NtStatus.STATUS_ACCESS_DENIED);
                    }
                    final String d = openFile2.getPath();
                    byte[] array2;
                    int read;
                    // An empty-path open returns the pipe data left by the last WRITE, at most the
                    // requested length, and clears it so the next READ gets nothing.
                    if (d.equals("")) {
                        array2 = openFile2.getPipeData();
                        if (array2 == null) {
                            array2 = new byte[0];
                        }
                        read = Math.min(array2.length, w);
                        openFile2.setPipeData(null);
                    }
                    else {
                        try {
                            // A file read makes a single read call of up to w bytes from the given
                            // offset, so a short read is returned as it is and end of file gives 0
                            // bytes.
                            inputStream = PathUtils.openInputStream(a10, d);
                            if (inputStream != null) {
                                array2 = new byte[w];
                                read = inputStream.read(array2, 0, w);
                                if (read < 0) {
                                    read = 0;
                                }
                            }
                            else {
                                array2 = new byte[0];
                                read = 0;
                            }
                        }
                        finally {
                            if (inputStream != null) {
                                IoUtils.closeQuietly(inputStream);
                            }
                        }
                    }
                    final long sessionId5 = ((PacketHeader) smb2Packet.getHeader()).sessionId;
                    final Session session5 = (Session) sessions.get(sessionId5);
                    if (session5 == null) {
                        return this.errorResponse((PacketHeader) smb2Packet.getHeader(), NtStatus.STATUS_USER_SESSION_DELETED);
                    }
                    final PacketWriter packetWriter9 = new PacketWriter();
                    writeHeader(packetWriter9, Command.SMB2_READ, NtStatus.STATUS_SUCCESS, 2048, session5.getId(), ((PacketHeader) smb2Packet.getHeader()).treeId, ((PacketHeader) smb2Packet.getHeader()).messageId);
                    // Structure size 17 and data offset 80, which is the 64 header bytes plus 16
                    // fixed bytes; the data follows directly.
                    packetWriter9.putUInt16(17);
                    packetWriter9.putByte((byte) 80);
                    packetWriter9.putReserved(1);
                    packetWriter9.putUInt32(read);
                    packetWriter9.putUInt32(0L);
                    packetWriter9.putReserved(4);
                    packetWriter9.putBytes(read, array2);
                    return this.finalizeResponse(packetWriter9.toByteArray(), session5);
                }
                case SMB2_WRITE: {
                    final PacketWriter packetWriter10 = smb2Packet.getBuffer();
                    final int packetData5 = ((PacketHeader) smb2Packet.getHeader()).headerStart;
                    // Data offset at +66, length at +68, file offset at +72 and file id at +88,
                    // all from headerStart.
                    packetWriter10.readPosition = packetData5 + 66;
                    final ValueReader reader7 = packetWriter10.reader;
                    final int a12 = reader7.readUInt16(packetWriter10);
                    final int w2 = packetWriter10.readInt32();
                    final long a13 = reader7.readUInt64(packetWriter10);
                    packetWriter10.readPosition = packetData5 + 88;
                    final long a14 = reader7.readUInt64(packetWriter10);
                    final OpenFile openFile3 = (OpenFile) openFiles.get(a14);
                    if (openFile3 == null) {
                        return this.errorResponse((PacketHeader) smb2Packet.getHeader(), NtStatus.STATUS_INVALID_HANDLE);
                    }
                    // Writing needs at least one bit of 0x50000002 in the access mask.
                    if ((openFile3.getAccessMask() & 0x50000002L) == 0x0L) {
                        return this.errorResponse((PacketHeader) smb2Packet.getHeader(), NtStatus.STATUS_ACCESS_DENIED);
                    }
                    packetWriter10.readPosition = packetData5 + a12;
                    final byte[] array3 = new byte[w2];
                    packetWriter10.readBytes(w2, array3);
                    final String d2 = openFile3.getPath();
                    // On an empty-path open the written bytes are a request for buildShareEnum,
                    // and its answer waits in the pipe data for the next READ.
                    if (d2.equals("")) {
                        openFile3.setPipeData(this.buildShareEnum(array3));
                    }
                    else {
                        try {
                            // Each WRITE opens a stream at the given offset, writes everything and
                            // closes it; an exception here travels out through sneakyThrow.
                            outputStream = PathUtils.openOutputStream(a13, d2);
                            outputStream.write(array3);
                        }
                        finally {
                            IoUtils.closeQuietly(outputStream);
                        }
                    }
                    final long sessionId6 = ((PacketHeader) smb2Packet.getHeader()).sessionId;
                    final Session session6 = (Session) sessions.get(sessionId6);
                    if (session6 == null) {
                        return this.errorResponse((PacketHeader) smb2Packet.getHeader(), NtStatus.STATUS_USER_SESSION_DELETED);
                    }
                    final PacketWriter packetWriter11 = new PacketWriter();
                    writeHeader(packetWriter11, Command.SMB2_WRITE, NtStatus.STATUS_SUCCESS, 2048, session6.getId(), ((PacketHeader) smb2Packet.getHeader()).treeId, ((PacketHeader) smb2Packet.getHeader()).messageId);
                    packetWriter11.putUInt16(17);
                    packetWriter11.putReserved(2);
                    // The reply reports the full requested length as written.
                    packetWriter11.putUInt32(w2);
                    packetWriter11.putUInt32(0L);
                    packetWriter11.putUInt32(0L);
                    packetWriter11.putUInt32(0L);
                    return this.finalizeResponse(packetWriter11.toByteArray(), session6);
                }
                case SMB2_IOCTL: {
                    final PacketWriter packetWriter12 = smb2Packet.getBuffer();
                    final int packetData6 = ((PacketHeader) smb2Packet.getHeader()).headerStart;
                    packetWriter12.readPosition = packetData6 + 68;
                    final ValueReader reader8 = packetWriter12.reader;
                    // Control code at +68, file id at +80, input offset and length at +88 and +92,
                    // maximum output length at +116.
                    final long d3 = reader8.readUInt32(packetWriter12);
                    packetWriter12.readPosition = packetData6 + 80;
                    final long a15 = reader8.readUInt64(packetWriter12);
                    packetWriter12.readPosition = packetData6 + 88;
                    final int w3 = packetWriter12.readInt32();
                    final int w4 = packetWriter12.readInt32();
                    packetWriter12.readPosition = packetData6 + 116;
                    final int w5 = packetWriter12.readInt32();
                    final OpenFile openFile4 = (OpenFile) openFiles.get(a15);
                    int n3 = 0;
                    // An unknown file id is answered with STATUS_FILE_CLOSED.
                    if (openFile4 == null) {
                        return this.errorResponse((PacketHeader) smb2Packet.getHeader(), NtStatus.STATUS_FILE_CLOSED);
                    }
                    byte[] array4 = null;
                    // Code 1163287 passes the input to buildShareEnum, code 589992 returns the
                    // target of a link entry or STATUS_NOT_A_REPARSE_POINT, and any other code
                    // succeeds with empty output.
                    if (d3 == 1163287L) {
                        packetWriter12.readPosition = packetData6 + w3;
                        final byte[] array5 = new byte[w4];
                        packetWriter12.readBytes(w4, array5);
                        array4 = this.buildShareEnum(array5);
                    }
                    else if (d3 == 589992L) {
                        final FileEntry7 a16 = openFile4.getEntry();
                        if (a16.isLink()) {
                            final String foxtrot = a16.linkTarget;
                            if (!StringUtils.isEmpty(foxtrot)) {
                                final byte[] bytes = foxtrot.getBytes(Encodings.UTF_16LE);
                                final int length3 = bytes.length;
                                final PacketWriter packetWriter13 = new PacketWriter();
                                // The link record: a 32-bit tag, a data length of 12 + 2 times the
                                // target's byte length, 16-bit fields 0, 0 and the byte length
                                // three times, a flag word that is 0 for a target starting with
                                // "/" and 1 otherwise, then the UTF-16LE target twice; "a/b" is 6
                                // bytes, so the data length is 24.
                                packetWriter13.putUInt32(2684354572L);
                                packetWriter13.putUInt16(12 + length3 * 2);
                                packetWriter13.putUInt16(0);
                                packetWriter13.putUInt16(0);
                                packetWriter13.putUInt16(length3);
                                packetWriter13.putUInt16(length3);
                                packetWriter13.putUInt16(length3);
                                packetWriter13.putUInt32(foxtrot.startsWith("/") ? 0L : 1L);
                                packetWriter13.putBytes(bytes.length, bytes);
                                packetWriter13.putBytes(bytes.length, bytes);
                                array4 = packetWriter13.toByteArray();
                            }
                        }
                        if (array4 == null) {
                            return this.errorResponse((PacketHeader) smb2Packet.getHeader(), NtStatus.STATUS_NOT_A_REPARSE_POINT);
                        }
                    }
                    if (array4 != null) {
                        final String d4 = openFile4.getPath();
                        // Output is cut to the client's maximum output length, except for
                        // empty-path opens and a maximum of 0, which get all of it; 100 bytes
                        // against a maximum of 64 send 64.
                        if (d4.equals("") || w5 == 0) {
                            n3 = array4.length;
                        }
                        else {
                            n3 = Math.min(array4.length, w5);
                        }
                    }
                    final long sessionId7 = ((PacketHeader) smb2Packet.getHeader()).sessionId;
                    final Session session7 = (Session) sessions.get(sessionId7);
                    if (session7 == null) {
                        return this.errorResponse((PacketHeader) smb2Packet.getHeader(), NtStatus.STATUS_USER_SESSION_DELETED);
                    }
                    final PacketWriter packetWriter14 = new PacketWriter();
                    writeHeader(packetWriter14, Command.SMB2_IOCTL, NtStatus.STATUS_SUCCESS, 2048, session7.getId(), ((PacketHeader) smb2Packet.getHeader()).treeId, ((PacketHeader) smb2Packet.getHeader()).messageId);
                    // Structure size 49; the output offset 112 is the 64 header bytes plus 48
                    // fixed bytes, and the input offset and count are zero.
                    packetWriter14.putUInt16(49);
                    packetWriter14.putReserved(2);
                    packetWriter14.putUInt32((int) d3);
                    packetWriter14.putUInt64(0L);
                    packetWriter14.putUInt64(a15);
                    packetWriter14.putUInt32(0L);
                    packetWriter14.putUInt32(0L);
                    packetWriter14.putUInt32(112L);
                    packetWriter14.putUInt32(n3);
                    packetWriter14.putUInt32(0L);
                    packetWriter14.putReserved(4);
                    if (n3 > 0) {
                        packetWriter14.putBytes(n3, array4);
                    }
                    return this.finalizeResponse(packetWriter14.toByteArray(), session7);
                }
                case SMB2_ECHO: {
                    final long sessionId8 = ((PacketHeader) smb2Packet.getHeader()).sessionId;
                    final Session session8 = (Session) sessions.get(sessionId8);
                    final PacketWriter packetWriter15 = new PacketWriter();
                    // Echo replies even without a session; the reply is signed or encrypted only
                    // when the session exists.
                    writeHeader(packetWriter15, Command.SMB2_ECHO, NtStatus.STATUS_SUCCESS, 2048, sessionId8, ((PacketHeader) smb2Packet.getHeader()).treeId, ((PacketHeader) smb2Packet.getHeader()).messageId);
                    packetWriter15.putUInt16(4);
                    packetWriter15.putReserved(2);
                    return this.finalizeResponse(packetWriter15.toByteArray(), session8);
                }
                case SMB2_QUERY_DIRECTORY: {
                    final PacketWriter packetWriter16 = smb2Packet.getBuffer();
                    final int packetData7 = ((PacketHeader) smb2Packet.getHeader()).headerStart;
                    // Information class at +66, flags at +67, file id at +72, name offset and
                    // length at +88 and +90, output buffer length at +92.
                    packetWriter16.readPosition = packetData7 + 66;
                    final byte q = packetWriter16.readByte();
                    final byte q2 = packetWriter16.readByte();
                    packetWriter16.readPosition = packetData7 + 72;
                    final long a17 = packetWriter16.reader.readUInt64(packetWriter16);
                    packetWriter16.readPosition = packetData7 + 88;
                    final ValueReader reader9 = packetWriter16.reader;
                    final int a18 = reader9.readUInt16(packetWriter16);
                    final int a19 = reader9.readUInt16(packetWriter16);
                    final int n4 = (int) reader9.readUInt32(packetWriter16);
                    final OpenFile openFile5 = (OpenFile) openFiles.get(a17);
                    if (openFile5 == null) {
                        return this.errorResponse((PacketHeader) smb2Packet.getHeader(), NtStatus.STATUS_INVALID_HANDLE);
                    }
                    final PacketWriter packetWriter17 = new PacketWriter();
                    List g;
                    int n5;
                    // Locking the open keeps two queries on one handle from interleaving their
                    // reads and updates of the listing and its index.
                    synchronized (openFile5) {
                        // The listing is built on the first query or when bit 1 of the flags is
                        // set, and reused otherwise so later queries continue from the saved
                        // index.
                        if (openFile5.getListing() == null || (q2 & 0x1) != 0x0) {
                            final String s4;
                            // A missing pattern means "*", and the flag handed to
                            // GlobMatchCollector says whether the pattern is exactly "*".
                            if (a19 > 0) {
                                packetWriter16.readPosition = packetData7 + a18;
                                final String u3 = packetWriter16.readString(a19 / 2, Encodings.UTF_16LE);
                                s4 = u3;
                            }
                            else {
                                s4 = "*";
                            }
                            final boolean equals = "*".equals(s4);
                            final ArrayList list = new ArrayList();
                            try {
                                AppUtils3.listFiles(openFile5.getPath(), new GlobMatchCollector(s4, list, equals));
                            }
                            catch (Throwable ex2) {
                                // A listing failure is reported as STATUS_ACCESS_DENIED and leaves
                                // any earlier listing and index in place.
                                return this.errorResponse((PacketHeader) smb2Packet.getHeader(), NtStatus.STATUS_ACCESS_DENIED);
                            }
                            openFile5.setListing(list);
                            openFile5.setListingIndex(0);
                            openFile5.setSearchPattern(s4);
                        }
                        g = openFile5.getListing();
                        int i = openFile5.getListingIndex();
                        int n6;
                        // n6 is the fixed size of one entry before its name: 68 shared bytes plus
                        // 20 for class 60 (tag, 8-byte id, 8 reserved) or 36 for other classes
                        // (two bytes, 24 and 2 reserved, 8-byte id), giving 88 or 104.
                        if (q == 60) {
                            n6 = 88;
                        }
                        else {
                            n6 = 104;
                        }
                        int n7 = 0;
                        while (i < g.size()) {
                            final FileEntry7 fileEntry7 = (FileEntry7) g.get(i);
                            final byte[] bytes2 = fileEntry7.getName().getBytes(Encodings.UTF_16LE);
                            final int len = n6 + bytes2.length;
                            // n8 is the entry length rounded up to 8: a 5-character name with n6 =
                            // 104 makes a 114-byte entry and n8 = 120.
                            final int n8 = len + 7 & 0xFFFFFFF8;
                            final int d5 = packetWriter17.writePosition;
                            // An entry that would pass the client's buffer length ends the batch;
                            // if no entry was written yet, the query fails with
                            // STATUS_BUFFER_TOO_SMALL.
                            if (d5 + len > n4) {
                                if (n7 == 0) {
                                    return this.errorResponse((PacketHeader) smb2Packet.getHeader(), NtStatus.STATUS_BUFFER_TOO_SMALL);
                                }
                                break;
                            }
                            // The next-entry offset starts as zero and is patched only once
                            // another entry is known to fit, so the last entry of a batch keeps
                            // zero.
                            packetWriter17.putUInt32(0L);
                            packetWriter17.putUInt32(0L);
                            packetWriter17.putUInt64((fileEntry7.modifiedTime + 11644473600000L) * 10000L);
                            packetWriter17.putUInt64((fileEntry7.accessTime + 11644473600000L) * 10000L);
                            packetWriter17.putUInt64((fileEntry7.modifiedTime + 11644473600000L) * 10000L);
                            packetWriter17.putUInt64((fileEntry7.createdTime + 11644473600000L) * 10000L);
                            packetWriter17.putUInt64((long) fileEntry7.size);
                            packetWriter17.putUInt64((long) fileEntry7.size);
                            packetWriter17.putUInt32(fileAttributes(fileEntry7));
                            packetWriter17.putUInt32((long) bytes2.length);
                            packetWriter17.putUInt32(0L);
                            if (q == 60) {
                                long n9 = 0L;
                                if (fileEntry7.isLink()) {
                                    n9 = -1610612724L;
                                }
                                packetWriter17.putUInt32(n9);
                                // The file id field is the hash code of the entry's path, widened
                                // to 64 bits.
                                packetWriter17.putUInt64((long) fileEntry7.path.hashCode());
                                packetWriter17.putReserved(8);
                            }
                            else {
                                packetWriter17.putByte((byte) 0);
                                packetWriter17.putByte((byte) 0);
                                packetWriter17.putReserved(24);
                                packetWriter17.putReserved(2);
                                packetWriter17.putUInt64((long) fileEntry7.path.hashCode());
                            }
                            packetWriter17.putBytes(bytes2.length, bytes2);
                            final int d6 = packetWriter17.writePosition;
                            i++;
                            // The fit test for the following entry estimates its name at 2 bytes
                            // per character and adds 8 for padding; when it fails, or the list is
                            // exhausted, the loop stops with this entry last.
                            if (i >= g.size() || d6 + 8 + (n6 + ((FileEntry7) g.get(i)).getName().length() * 2) > n4) {
                                n7 = 1;
                                break;
                            }
                            // Go back and fill in NextEntryOffset, then pad to 8 bytes
                            packetWriter17.ensureCapacity(d5 - packetWriter17.writePosition);
                            packetWriter17.writePosition = d5;
                            packetWriter17.putUInt32(n8);
                            packetWriter17.ensureCapacity(d6 - packetWriter17.writePosition);
                            packetWriter17.writePosition = d6;
                            while (packetWriter17.writePosition % 8 != 0) {
                                packetWriter17.putByte((byte) 0);
                            }
                            n7 = 1;
                        }
                        // The saved index lets the next query resume right after the last entry
                        // sent.
                        openFile5.setListingIndex(i);
                        n5 = n7;
                    }
                    g.size();
                    NtStatus ntStatus;
                    // STATUS_NO_MORE_FILES is sent only when no entry was written, as when the
                    // index already stood at the end of the listing.
                    if (n5 != 0) {
                        ntStatus = NtStatus.STATUS_SUCCESS;
                    }
                    else {
                        ntStatus = NtStatus.STATUS_NO_MORE_FILES;
                    }
                    final long sessionId9 = ((PacketHeader) smb2Packet.getHeader()).sessionId;
                    final Session session9 = (Session) sessions.get(sessionId9);
                    if (session9 == null) {
                        return this.errorResponse((PacketHeader) smb2Packet.getHeader(), NtStatus.STATUS_USER_SESSION_DELETED);
                    }
                    final PacketWriter packetWriter18 = new PacketWriter();
                    writeHeader(packetWriter18, Command.SMB2_QUERY_DIRECTORY, ntStatus, 2048, session9.getId(), ((PacketHeader) smb2Packet.getHeader()).treeId, ((PacketHeader) smb2Packet.getHeader()).messageId);
                    if (n5 != 0) {
                        final byte[] c2 = packetWriter17.toByteArray();
                        packetWriter18.putUInt16(9);
                        // Output offset 72 is the 64 header bytes plus 8 fixed bytes; the
                        // no-more-files reply instead has structure size 9 followed by seven zero
                        // bytes.
                        packetWriter18.putUInt16(72);
                        packetWriter18.putUInt32((long) c2.length);
                        packetWriter18.putBytes(c2.length, c2);
                    }
                    else {
                        packetWriter18.putUInt16(9);
                        packetWriter18.putReserved(7);
                    }
                    return this.finalizeResponse(packetWriter18.toByteArray(), session9);
                }
                case SMB2_QUERY_INFO: {
                    NtStatus ntStatus2 = NtStatus.STATUS_NOT_IMPLEMENTED;
                    final PacketWriter packetWriter19 = smb2Packet.getBuffer();
                    final int packetData8 = ((PacketHeader) smb2Packet.getHeader()).headerStart;
                    // Info type at +66 and class at +67; the file id is tried at +88 and then at
                    // +80.
                    packetWriter19.readPosition = packetData8 + 66;
                    final byte q3 = packetWriter19.readByte();
                    final byte q4 = packetWriter19.readByte();
                    packetWriter19.readPosition = packetData8 + 88;
                    final ValueReader reader10 = packetWriter19.reader;
                    final long a20 = reader10.readUInt64(packetWriter19);
                    OpenFile openFile6 = (OpenFile) openFiles.get(a20);
                    if (openFile6 == null) {
                        packetWriter19.readPosition = packetData8 + 80;
                        final long a21 = reader10.readUInt64(packetWriter19);
                        openFile6 = (OpenFile) openFiles.get(a21);
                    }
                    if (openFile6 == null) {
                        return this.errorResponse((PacketHeader) smb2Packet.getHeader(), NtStatus.STATUS_INVALID_HANDLE);
                    }
                    // The entry is read again from its path on every query and stored in the open,
                    // so later CLOSE replies see the refreshed size.
                    final FileEntry7 fileEntry8 = PathUtils.getEntry(openFile6.getPath());
                    if (fileEntry8 == null) {
                        return this.errorResponse((PacketHeader) smb2Packet.getHeader(), NtStatus.STATUS_NO_SUCH_FILE);
                    }
                    openFile6.setEntry(fileEntry8);
                    final PacketWriter packetWriter20 = new PacketWriter();
                    // For info type 1, classes 4, 5, 6, 7, 18, 33 and 35 are answered; any other
                    // class gets STATUS_NOT_IMPLEMENTED.
                    if (q3 == 1L) {
                        final long n12 = (fileEntry8.modifiedTime + 11644473600000L) * 10000L;
                        final long n13 = (fileEntry8.accessTime + 11644473600000L) * 10000L;
                        final long n14 = fileEntry8.createdTime + 11644473600000L;
                        final long n15 = n14 * 10000L;
                        final long file = fileAttributes(fileEntry8);
                        final long n16 = fileEntry8.size;
                        // Class 4 writes the created, access, modified and created times, then the
                        // attribute word and 4 reserved bytes.
                        if (q4 == 4L) {
                            packetWriter20.putUInt64(n15);
                            packetWriter20.putUInt64(n13);
                            packetWriter20.putUInt64(n12);
                            packetWriter20.putUInt64(n15);
                            packetWriter20.putUInt32(file);
                            packetWriter20.putReserved(4);
                        }
                        else if (q4 == 5L) {
                            // Class 5 writes the size twice, a link count of 1, a zero byte, 1 for
                            // a directory or 0 otherwise, and 2 reserved bytes.
                            packetWriter20.putUInt64(n16);
                            packetWriter20.putUInt64(n16);
                            packetWriter20.putUInt32(1L);
                            packetWriter20.putByte((byte) 0);
                            packetWriter20.putByte((byte) (fileEntry8.directory ? 1 : 0));
                            packetWriter20.putReserved(2);
                        }
                        else if (q4 != 6L && q4 != 7L) {
                            // Class 35 writes the attribute word and a tag, class 33 only the tag,
                            // which is -1610612724 for links and 0 otherwise; classes 6 and 7
                            // write the path hash code.
                            if (q4 == 35L) {
                                packetWriter20.putUInt32((int) file);
                                packetWriter20.putUInt32(fileEntry8.isLink() ? -1610612724L : 0L);
                            }
                            else if (q4 == 33L) {
                                packetWriter20.putUInt32(fileEntry8.isLink() ? -1610612724L : 0L);
                            }
                            else {
                                if (q4 != 18L) {
                                    return this.errorResponse((PacketHeader) smb2Packet.getHeader(), ntStatus2);
                                }
                                // Class 18 combines the parts: modified time in all four time
                                // fields, attributes, sizes, link count, directory flag, the path
                                // hash, several zero fields and finally the name with its byte
                                // length.
                                packetWriter20.putUInt64(n12);
                                packetWriter20.putUInt64(n12);
                                packetWriter20.putUInt64(n12);
                                packetWriter20.putUInt64(n12);
                                packetWriter20.putUInt32(file);
                                packetWriter20.putReserved(4);
                                packetWriter20.putUInt64(n16);
                                packetWriter20.putUInt64(n16);
                                packetWriter20.putUInt32(1L);
                                packetWriter20.putByte((byte) 0);
                                packetWriter20.putByte((byte) (fileEntry8.directory ? 1 : 0));
                                packetWriter20.putReserved(2);
                                packetWriter20.putUInt64((long) fileEntry8.path.hashCode());
                                packetWriter20.putUInt32(0L);
                                packetWriter20.putUInt32(0L);
                                packetWriter20.putUInt64(0L);
                                packetWriter20.putUInt32(0L);
                                packetWriter20.putUInt32(0L);
                                final byte[] bytes3 = fileEntry8.getName().getBytes(Encodings.UTF_16LE);
                                packetWriter20.putUInt32(bytes3.length);
                                packetWriter20.putBytes(bytes3.length, bytes3);
                            }
                        }
                        else {
                            packetWriter20.putUInt64((long) fileEntry8.path.hashCode());
                        }
                    }
                    else if (q3 == 2L) {
                        // For info type 2, space is counted in 512-byte units with one sector per
                        // unit, so a 1,048,576-byte volume reports 2048; class 3 writes total and
                        // free, class 7 total and free twice, and any other class fails.
                        final SpaceInfo end = fileEntry8.getFileSystem().getSpaceInfo(fileEntry8.path, false);
                        final long n17 = end.total / 512L;
                        final long n18 = end.free / 512L;
                        if (q4 == 3L) {
                            packetWriter20.putUInt64(n17);
                            packetWriter20.putUInt64(n18);
                            packetWriter20.putUInt32(1L);
                            packetWriter20.putUInt32(512L);
                        }
                        else {
                            if (q4 != 7L) {
                                return this.errorResponse((PacketHeader) smb2Packet.getHeader(), ntStatus2);
                            }
                            packetWriter20.putUInt64(n17);
                            packetWriter20.putUInt64(n18);
                            packetWriter20.putUInt64(n18);
                            packetWriter20.putUInt32(1L);
                            packetWriter20.putUInt32(512L);
                        }
                    }
                    // Info types other than 1 and 2 arrive here with an empty body and still
                    // succeed.
                    final long sessionId10 = ((PacketHeader) smb2Packet.getHeader()).sessionId;
                    final Session session10 = (Session) sessions.get(sessionId10);
                    if (session10 == null) {
                        return this.errorResponse((PacketHeader) smb2Packet.getHeader(), NtStatus.STATUS_USER_SESSION_DELETED);
                    }
                    final PacketWriter packetWriter21 = new PacketWriter();
                    writeHeader(packetWriter21, Command.SMB2_QUERY_INFO, NtStatus.STATUS_SUCCESS, 2048, session10.getId(), ((PacketHeader) smb2Packet.getHeader()).treeId, ((PacketHeader) smb2Packet.getHeader()).messageId);
                    final byte[] c3 = packetWriter20.toByteArray();
                    packetWriter21.putUInt16(9);
                    // Output offset 72 is the 64 header bytes plus 8 fixed bytes.
                    packetWriter21.putUInt16(72);
                    packetWriter21.putUInt32((long) c3.length);
                    packetWriter21.putBytes(c3.length, c3);
                    return this.finalizeResponse(packetWriter21.toByteArray(), session10);
                }
                case SMB2_SET_INFO: {
                    NtStatus ntStatus3 = NtStatus.STATUS_ACCESS_DENIED;
                    final PacketWriter packetWriter22 = smb2Packet.getBuffer();
                    final int packetData9 = ((PacketHeader) smb2Packet.getHeader()).headerStart;
                    // Class at +67, then the buffer length is skipped, the buffer offset read at
                    // +72, and after 14 skipped bytes the file id at +88.
                    packetWriter22.readPosition = packetData9 + 67;
                    final int n19 = packetWriter22.readByte() & 0xFF;
                    packetWriter22.readInt32();
                    final ValueReader reader11 = packetWriter22.reader;
                    final int a22 = reader11.readUInt16(packetWriter22);
                    packetWriter22.skip(6);
                    packetWriter22.skip(8);
                    final long a23 = reader11.readUInt64(packetWriter22);
                    final OpenFile openFile7 = (OpenFile) openFiles.get(a23);
                    if (openFile7 == null) {
                        return this.errorResponse((PacketHeader) smb2Packet.getHeader(), NtStatus.STATUS_INVALID_HANDLE);
                    }
                    final long sessionId11 = ((PacketHeader) smb2Packet.getHeader()).sessionId;
                    final Session session11 = (Session) sessions.get(sessionId11);
                    if (session11 == null) {
                        return this.errorResponse((PacketHeader) smb2Packet.getHeader(), NtStatus.STATUS_USER_SESSION_DELETED);
                    }
                    // Delete classes 13 and 64 and rename class 10 need a bit of 0x10010000 in the
                    // access mask; any other class skips the check and succeeds without changing
                    // anything.
                    if ((n19 == 13 || n19 == 64 || n19 == 10) && (openFile7.getAccessMask() & 0x10010000L) == 0x0L) {
                        return this.errorResponse((PacketHeader) smb2Packet.getHeader(), ntStatus3);
                    }
                    if (n19 == 13 || n19 == 64) {
                        packetWriter22.readPosition = packetData9 + a22;
                        final String d7 = openFile7.getPath();
                        // A nonzero first byte of the buffer deletes at once rather than on close;
                        // a directory must be empty first.
                        if (packetWriter22.readByte() != 0) {
                            if (openFile7.isDirectory() && !EncryptionChecker.get(d7).list(d7).isEmpty()) {
                                return this.errorResponse((PacketHeader) smb2Packet.getHeader(), NtStatus.STATUS_DIRECTORY_NOT_EMPTY);
                            }
                            PathUtils.deleteFile(d7, openFile7.isDirectory());
                        }
                    }
                    else if (n19 == 10 || n19 == 10) {
                        // The name's byte length is read at the buffer offset + 16 and the
                        // UTF-16LE name follows it, with backslashes turned into slashes.
                        packetWriter22.readPosition = packetData9 + a22 + 16;
                        final int a24 = packetWriter22.readInt32();
                        final String replace = packetWriter22.readString(a24 / 2, Encodings.UTF_16LE).replace('\\', '/');
                        if (!isWithinShare(replace)) {
                            return this.errorResponse((PacketHeader) smb2Packet.getHeader(), ntStatus3);
                        }
                        // A name containing a slash is taken as a path under the user's root and
                        // the entry is moved there; a plain name renames it in place, and either
                        // failure gives STATUS_ACCESS_DENIED.
                        if (replace.contains("/")) {
                            final String a25 = session11.getUser().getRootPath();
                            try {
                                final FileEntry7 a26 = openFile7.getEntry();
                                final String a27 = StringUtils.joinPath(a25, replace);
                                EncryptionChecker.get(a26.path).move(a26, a27, null);
                            }
                            catch (Throwable ex4) {
                                return this.errorResponse((PacketHeader) smb2Packet.getHeader(), ntStatus3);
                            }
                        }
                        else {
                            try {
                                final FileEntry7 a28 = openFile7.getEntry();
                                EncryptionChecker.get(a28.path).rename(a28, replace);
                            }
                            catch (Throwable ex5) {
                                return this.errorResponse((PacketHeader) smb2Packet.getHeader(), ntStatus3);
                            }
                        }
                    }
                    final PacketWriter packetWriter23 = new PacketWriter();
                    writeHeader(packetWriter23, Command.SMB2_SET_INFO, NtStatus.STATUS_SUCCESS, 2048, session11.getId(), ((PacketHeader) smb2Packet.getHeader()).treeId, ((PacketHeader) smb2Packet.getHeader()).messageId);
                    // Structure size 2 with no further body.
                    packetWriter23.putUInt16(2);
                    return this.finalizeResponse(packetWriter23.toByteArray(), session11);
                }
                default: {
                    return this.errorResponse((PacketHeader) smb2Packet.getHeader(), NtStatus.STATUS_NOT_IMPLEMENTED);
                }
            }
        }
        catch (Throwable t) {
            // sneakyThrow rethrows t unchanged; the throw keyword only satisfies the compiler,
            // since the call never returns.
            throw sneakyThrow(t);
        }
    }

    /**
     * Checks a plain request before it is handled; false makes processIncoming answer with
     * STATUS_ACCESS_DENIED. A NEGOTIATE also sets this.dialect, and NEGOTIATE and SESSION_SETUP on
     * SMB 3.1.1 hash the request; both commands are always accepted. Every other command passes
     * when its signature verifies with the session's signing key, or when it is unsigned and its
     * session does not require signing.
     */
    public final boolean verifyPacket(byte[] packetData, Smb2Packet smb2Packet) {
        if (((PacketHeader) smb2Packet.getHeader()).command == Command.SMB2_NEGOTIATE) {
            final PacketWriter packetWriter = smb2Packet.getBuffer();
            final int packetData2 = ((PacketHeader) smb2Packet.getHeader()).headerStart;
            packetWriter.readPosition = packetData2 + 66;
            final ValueReader reader = packetWriter.reader;
            // Dialect count at +66 and the list of 16-bit dialect values from +100.
            final int a = reader.readUInt16(packetWriter);
            packetWriter.readPosition = packetData2 + 100;
            Dialect smb_2_1 = null;
            Dialect dialect2 = null;
            for (int i = 0; i < a; ++i) {
                final Dialect c = Dialect.fromValue(reader.readUInt16(packetWriter));
                if (smb_2_1 == null || c.value > smb_2_1.value) {
                    smb_2_1 = c;
                }
                // The highest offered value found in SUPPORTED_DIALECTS wins, compared by value;
                // when none is supported SMB_2_1 is used.
                if (SmbServerConnection.SUPPORTED_DIALECTS.contains(c)) {
                    if (dialect2 != null && c.value <= dialect2.value) {
                        continue;
                    }
                    dialect2 = c;
                }
            }
            if (dialect2 == null) {
                dialect2 = Dialect.SMB_2_1;
            }
            this.dialect = dialect2;
            // On SMB 3.1.1 the request is hashed here, before handleNegotiate hashes its reply.
            if (this.dialect.isSmb311()) {
                final byte[] array = packetData;
                this.updatePreauthHash(array);
                return true;
            }
        }
        else if (((PacketHeader) smb2Packet.getHeader()).command == Command.SMB2_SESSION_SETUP) {
            if (this.dialect.isSmb311()) {
                final byte[] array2 = packetData;
                this.updatePreauthHash(array2);
                return true;
            }
        }
        else {
            final PacketHeader packetHeader = (PacketHeader) smb2Packet.getHeader();
            final PacketFlag smb2_FLAGS_SIGNED = PacketFlag.SMB2_FLAGS_SIGNED;
            // A signed request needs an authenticated session, and Signer.verify is handed a copy
            // of the bytes, leaving packetData unchanged.
            if (ColorMath.hasFlag(packetHeader.flags, smb2_FLAGS_SIGNED)) {
                final PacketHeader obj = ((PacketHeader) smb2Packet.getHeader());
                final Long value = (Long) obj.sessionId;
                final Session session = (Session) sessions.get(value);
                if (session == null || !session.isAuthenticated()) {
                    LOG.warn("Received a signed packet for session {}, but no valid session or signing key is available. Verification failed.", obj.sessionId);
                    return false;
                }
                final SecretKey key = session.getSigningKey();
                final byte[] array3 = Arrays.copyOf(packetData, packetData.length);
                if (!Signer.verify(array3, key, obj, this.createCryptoHelper())) {
                    return false;
                }
            }
            else {
                // An unsigned request is refused only when its session is authenticated and
                // requires signing; requests with no session, such as the first rounds of a login,
                // pass.
                final Session session = (Session) sessions.get(packetHeader.sessionId);
                if (session != null && session.isAuthenticated() && session.shouldSign()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds an error reply that keeps the request's command, credit request, session, tree and
     * message ids, with the 8-byte error body: structure size 9, 2 reserved bytes and a zero byte
     * count. It goes through finalizeResponse, so errors on an authenticated session are signed or
     * encrypted like any other reply.
     */
    public final byte[] errorResponse(PacketHeader packetHeader, NtStatus ntStatus) {
        final long h = packetHeader.sessionId;
        final Session session = (Session) sessions.get(h);
        final PacketWriter packetWriter = new PacketWriter();
        writeHeader(packetWriter, packetHeader.command, ntStatus, packetHeader.creditRequest, h, packetHeader.treeId, packetHeader.messageId);
        packetWriter.putUInt16(9);
        packetWriter.putReserved(2);
        packetWriter.putUInt32(0L);
        return this.finalizeResponse(packetWriter.toByteArray(), session);
    }

    /**
     * Applies the session's protection to a finished reply: none without an authenticated session,
     * encryption when the session has it on, except for replies whose command field holds 1, and
     * otherwise signing when the session asks for it. A failure while signing or encrypting is
     * logged and the reply is returned as it stands.
     */
    public final byte[] finalizeResponse(byte[] packetData, Session session) {
        if (session == null || !session.isAuthenticated()) {
            return packetData;
        }
        try {
            // Bytes 12 and 13 are the command field written by writeHeader; a reply with command 1
            // skips encryption and can only be signed.
            final boolean b = packetData.length >= 14 && packetData[12] == 1 && packetData[13] == 0;
            if (session.isEncryptionEnabled() && !b) {
                return this.encryptor.encrypt(packetData, session.getId(), session.getEncryptionKey());
            }
            if (session.shouldSign()) {
                SecretKey key;
                // SMB3 sessions sign with the derived signing key, older dialects with the session
                // key; a null key leaves the reply unsigned.
                if (session.getDialect().isSmb3()) {
                    key = session.getSigningKey();
                }
                else {
                    key = session.getSessionKey();
                }
                if (key != null) {
                    // Bit 8 of the flags byte at 16 is set and the signature at 48 to 63 cleared
                    // before the MAC, because the MAC covers the flags and must not include an old
                    // signature.
                    packetData[16] |= 8;
                    for (int i = 0; i < 16; ++i) {
                        packetData[i + 48] = 0;
                    }
                    Mac mac = Signer.createMac(key, this.createCryptoHelper());
                    // The MAC input is bytes 0 to 47, ZERO_SIGNATURE in place of bytes 48 to 63,
                    // and everything from byte 64 on; the first 16 bytes of the result become the
                    // signature.
                    mac.update(packetData, 0, 48);
                    mac.update(PacketHeader.ZERO_SIGNATURE);
                    mac.update(packetData, 64, packetData.length - 64);
                    byte[] arr = mac.doFinal();
                    System.arraycopy(arr, 0, packetData, 48, 16);
                    return packetData;
                }
            }
        }
        catch (Exception ex) {
            LOG.error("Signing/Encryption failed", ex);
        }
        return packetData;
    }

    /**
     * Returns false only when some "/"-separated segment is exactly "..", so "a/../b" is refused
     * while "a/..b" passes; both callers turn backslashes into slashes before calling it.
     */
    private static boolean isWithinShare(String relativePath) {
        for (String segment : relativePath.split("/")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}

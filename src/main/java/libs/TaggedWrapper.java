package libs;

import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.beta.R;
import com.fenbemex.providers.FileProvider;
import com.fenbemex.services.DuplicatesService;
import com.fenbemex.widgets.MiCombo;
import com.fenbemex.widgets.MiEditText;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.w3c.dom.Element;

/**
 * One concrete class stands behind all of these interfaces, and each interface method assumes
 * target already holds the matching object, so the constructor chosen decides which of these
 * methods can be called.
 */
public class TaggedWrapper implements StreamCipher, KeyCodec, StringTransform, SocketConnector, Digest2, HttpRequestHandle, Deadline, KeyProvider, ByteTransform, ProviderSource {
    /**
     * Fixed at construction; fillRandom, reset and toString branch on it, while the other methods
     * rely only on the runtime type of target.
     */
    public final byte kind;
    /**
     * Public and mutable: init replaces it with an int[] key schedule, and setReferer and
     * setUserAgent replace it with a rebuilt request, so references to the old value stop tracking
     * this wrapper.
     */
    public java.lang.Object target;

    /**
     * Builds a fresh default target for kinds 1, 3, 8, 10, 14, 22, 23 and 28; any other kind
     * leaves target null until something assigns it.
     */
    public TaggedWrapper(byte kind) {
        MiXServiceConnection binder;
        SecureRandom random;
        PathTrie trie;
        ConcurrentHashMap concurrentHashMap;
        ArrayDeque nodeList22;
        Hashtable hashtable;
        LinkedHashSet linkedHashSet;

        this.kind = kind;
        switch (kind) {
            case 1:
                binder = new MiXServiceConnection();
                this.target = binder;
                return;
            case 3:
                hashtable = new Hashtable();
                this.target = hashtable;
                return;
            case 8:
                nodeList22 = new ArrayDeque();
                this.target = nodeList22;
                return;
            case 10:
                concurrentHashMap = new ConcurrentHashMap();
                this.target = concurrentHashMap;
                return;
            case 14:
                random = new SecureRandom();
                this.target = random;
                return;
            case 22:
                trie = new PathTrie();
                this.target = trie;
                return;
            case 23:
                linkedHashSet = new LinkedHashSet();
                this.target = linkedHashSet;
                return;
            case 28:
                // The SMB2 path resolver takes a create that succeeded or stopped on a symbolic link.
                this.target = (StringTransform) status -> status == 0L || status == 0x8000002DL;
                return;
            default:
                // A null target makes any method that dereferences it throw, except processBlock,
                // which checks for null and reports an uninitialised engine.
                this.target = null;
                return;
        }
    }

    /**
     * Wraps a caller-supplied object under a caller-chosen kind; nothing checks that the object's
     * type fits the methods that kind will be used with.
     */
    public TaggedWrapper(java.lang.Object obj, byte kind) {
        this.kind = kind;
        this.target = obj;
    }

    /**
     * Kind 21 entry whose target is built from the "prop" child of the given XML element.
     */
    public TaggedWrapper(Element element) {
        this.kind = 21;
        this.target = new DavResourceEntry(AppUtils3.readXmlData("prop", element));
        AppUtils3.readXmlStatus("status", element);
    }

    /**
     * Sets only kind; target stays null until a later assignment such as init installing a DES key
     * schedule.
     */
    public TaggedWrapper(byte kind, boolean z) {
        this.kind = kind;
    }

    /**
     * Kind 25 holds a kind-14 wrapper rather than a SecureRandom, so fillRandom falls into its
     * default branch and delegates to that inner wrapper.
     */
    public TaggedWrapper(SecureRandomTag tag) {
        this.kind = 25;
        this.target = new TaggedWrapper((byte) 14);
    }

    /**
     * Kind 15 builds a digest by algorithm name, and every other kind stores the split path list;
     * any Throwable, including the wrapped NoSuchAlgorithmException, leaves through
     * rethrowUnchecked without a checked-exception declaration.
     */
    public TaggedWrapper(byte kind, java.lang.String path) {
        try {
            this.kind = kind;
            switch (kind) {
                case 15:
                    try {
                        // "MD4" is served by Md4Digest instead of a MessageDigest provider lookup;
                        // any other name goes through MessageDigest.getInstance.
                        if ("MD4".equals(path)) {
                            this.target = new Md4Digest();
                        } else {
                            this.target = MessageDigest.getInstance(path);
                        }
                        return;
                    } catch (NoSuchAlgorithmException e) {
                        throw new CryptoException2(e.getMessage(), e);
                    }
                default:
                    // Produces the fixed-size list from splitPath, which is why the toString
                    // branch for kind 6 and joinPath can treat target as a List.
                    this.target = splitPath(path);
                    return;
            }
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    /**
     * Kind 27 runs the ZIP traditional-encryption header check: the password initialises the three
     * keys and the 12 encryption-header bytes in bArr are then decrypted to advance the key state
     * before file data is processed by transform.
     */
    public TaggedWrapper(RawHeader rawHeader, byte[] bArr, char[] cArr) {
        this.kind = 27;
        ZipCipherState zipCipherState = new ZipCipherState();
        this.target = zipCipherState;
        byte[] rawHeader2 = rawHeader.rawHeader;
        int i = rawHeader2[3];
        if (((byte) ((rawHeader2[3] >> 8) & 255)) > 0 || ((byte) ((rawHeader2[3] >> 16) & 255)) > 0 || ((byte) ((rawHeader2[3] >> 24) & 255)) > 0) {
            ErrorThrower.throwIllegalState("Invalid CRC in File Header");
            throw null;
        }
        // Keys must be seeded from the password before any header byte is fed in; every later
        // keystream byte depends on this starting state.
        zipCipherState.initKeys(cArr);
        try {
            byte b = bArr[0];
            int i2 = 0;
            // Each pass decrypts one header byte as ciphertext XOR keystream and feeds the
            // plaintext back into updateKeys; the index is only advanced into bArr while it stays
            // below 12, so bArr must hold at least 12 bytes and index 12 is never read.
            while (i2 < 12) {
                zipCipherState.updateKeys((byte) (zipCipherState.nextKeyByte() ^ b));
                i2++;
                if (i2 != 12) {
                    b = bArr[i2];
                }
            }
        } catch (Exception e) {
            // Any failure in the header loop, such as a short bArr, is handed to
            // ErrorThrower.throwMapped; the following throw null only ends the path for the
            // compiler.
            ErrorThrower.throwMapped(e);
            throw null;
        }
    }

    /**
     * Kind 5 holds a ConnectionPool created with the given limit.
     */
    public TaggedWrapper(long limit) {
        this.kind = 5;
        this.target = new ConnectionPool(limit);
    }

    /**
     * Kind 18 holds a new NtlmSession with a fixed version triple and message signing switched on.
     */
    public TaggedWrapper(SecureRandom random) {
        this.kind = 18;
        NtlmSession session = new NtlmSession();
        this.target = session;
        session.version = new NtlmVersion(WindowsMajorVersion.WINDOWS_MAJOR_VERSION_6, WindowsMinorVersion.WINDOWS_MINOR_VERSION_1, NtlmsspRevision.NTLMSSP_REVISION_W2K3);
        session.signingEnabled = true;
        random.nextBytes(new byte[32]);
    }

    private void noOp() {
    }

    /**
     * Builds the 32-word DES subkey table: two words per round, already arranged in the 6-bit
     * groups that desEncryptBlock looks up; isEncrypt false stores the rounds in reverse so the
     * same block routine decrypts.
     */
    public static int[] generateKeySchedule(boolean isEncrypt, byte[] key) {
        int[] schedule = new int[32];
        boolean[] scratchPad = new boolean[56];
        boolean[] workspace = new boolean[56];

        // Selects 56 key bits through IP_TABLE: packedIdx >>> 3 picks the byte and packedIdx & 7
        // picks the bit, most significant first; for example 57 reads key[7] with mask 64. Bytes
        // key[0] to key[7] are read, and no entry addresses the lowest bit of a byte.
        for (int i = 0; i < 56; i++) {
            byte packedIdx = IP_TABLE[i];
            scratchPad[i] = ((BIT_MASKS[packedIdx & 7] & key[packedIdx >>> 3]) != 0);
        }

        for (int roundIdx = 0; roundIdx < 16; roundIdx++) {
            // Round r writes slots 2r and 2r+1 when encrypting but slots 2(15-r) and 2(15-r)+1
            // when decrypting; for example round 0 of a decryption schedule fills slots 30 and 31.
            final int scheduleBase = (isEncrypt ? roundIdx : 15 - roundIdx) << 1;
            final int schedulePrimary = scheduleBase;
            final int scheduleSecondary = scheduleBase + 1;

            // Both words are cleared because the PC-2 loop below only ORs bits into them.
            schedule[scheduleSecondary] = 0;
            schedule[schedulePrimary] = 0;

            // Rotates the first 28-bit half left by the cumulative KEY_SHIFTS amount, wrapping
            // past 28; with shift 4, j = 25 gives n = 29 and reads scratchPad[1].
            for (int j = 0; j < 28; j++) {
                int n = j + KEY_SHIFTS[roundIdx];
                if (n < 28) {
                    workspace[j] = scratchPad[n];
                } else {
                    workspace[j] = scratchPad[n - 28];
                }
            }

            // Same rotation for the second half, which wraps inside 28..55: with shift 4, j = 54
            // gives n = 58 and reads scratchPad[30].
            for (int j = 28; j < 56; j++) {
                int n = j + KEY_SHIFTS[roundIdx];
                if (n < 56) {
                    workspace[j] = scratchPad[n];
                } else {
                    workspace[j] = scratchPad[n - 28];
                }
            }

            // PC2_TABLE picks 48 of the rotated bits; its first 24 entries index the first half
            // and go MSB-first into the primary word, and its last 24 index the second half and go
            // into the secondary word.
            for (int j = 0; j < 24; j++) {
                if (workspace[PC2_TABLE[j]]) {
                    schedule[schedulePrimary] |= BIT_MASKS_24[j];
                }
                if (workspace[PC2_TABLE[j + 24]]) {
                    schedule[scheduleSecondary] |= BIT_MASKS_24[j];
                }
            }
        }

        // Repacks each 24+24-bit pair into two words of four 6-bit groups at bit offsets 24, 16, 8
        // and 0, matching the & 0x3f lookups in desEncryptBlock.
        for (int i = 0; i != 32; i += 2) {
            int first = schedule[i];
            int second = schedule[i + 1];

            // Takes the high 6-bit group of each 12-bit half: first bits 18-23 move to 24-29,
            // first bits 6-11 to 16-21, second bits 18-23 to 8-13 and second bits 6-11 to 0-5.
            int combined = ((first & 0xFC0000) << 6)
                    | ((first & 0xFC0) << 10)
                    | ((second & 0xFC0000) >>> 10)
                    | ((second & 0xFC0) >>> 6);
            schedule[i] = combined;

            // Takes the low 6-bit groups the same way: first bits 12-17 to 24-29, first bits 0-5
            // to 16-21, second bits 12-17 to 8-13, second bits 0-5 stay at 0-5.
            int swapped = ((first & 0x3F000) << 12)
                    | ((first & 0x3F) << 16)
                    | ((second & 0x3F000) >>> 4)
                    | (second & 0x3F);
            schedule[i + 1] = swapped;
        }

        return schedule;
    }

    /**
     * Builds a kind-6 path from taggedWrapper's segments followed by this path's segments past the
     * length of str's split; with this = [srv, share, a, b] and str = "\\srv\\share", segments a
     * and b are appended. Both targets must be lists.
     */
    public TaggedWrapper appendPath(java.lang.String str, TaggedWrapper taggedWrapper) {
        List<java.lang.String> list = (List) taggedWrapper.target;
        List<java.lang.String> list2 = (List) this.target;
        List<java.lang.String> splitPath = splitPath(str);
        ArrayList arrayList = new ArrayList();
        arrayList.addAll(list);
        // Copying into a new ArrayList is needed because the lists from splitPath are fixed-size
        // and reject add.
        for (int size = splitPath.size(); size < list2.size(); size++) {
            arrayList.add(list2.get(size));
        }
        return new TaggedWrapper(arrayList, (byte) 6);
    }

    /**
     * Resolves the share and in-share path from str and returns its attribute row; an unsplittable
     * path yields null, and any failure is rethrown through ViewUtils.wrapException.
     */
    public java.lang.Object[] listEntries(java.lang.String str) throws Exception {
        SmbFileResolver smbFileResolver = (SmbFileResolver) this.target;
        java.lang.String[] splitSharePath = smbFileResolver.splitSharePath(str);
        if (splitSharePath == null) {
            return null;
        }
        try {
            return smbFileResolver.getFileAttributes(smbFileResolver.getShare(splitSharePath[0]), splitSharePath[1], str);
        } catch (Throwable th) {
            throw ViewUtils.wrapException(th);
        }
    }

    /**
     * Opens the path as a directory with list and add-subdirectory access before reading its
     * attributes, so the call fails if that open is refused; the handle is closed in finally
     * whether attribute reading succeeds or throws.
     */
    public java.lang.Object[] listDirectory(java.lang.String str) {
        SmbFileResolver smbFileResolver = (SmbFileResolver) this.target;
        java.lang.String[] splitSharePath = smbFileResolver.splitSharePath(str);
        DirectoryListing directoryListing = null;
        if (splitSharePath != null) {
            try {
                SmbTree share = smbFileResolver.getShare(splitSharePath[0]);
                directoryListing = share.openDirectory(splitSharePath[1], EnumSet.of(AccessMask.FILE_LIST_DIRECTORY, AccessMask.FILE_ADD_SUBDIRECTORY), EnumSet.of(FileAttribute.FILE_ATTRIBUTE_DIRECTORY), FileShareFlag.allValues, 3, EnumSet.of(CreateOption.FILE_DIRECTORY_FILE));
                return smbFileResolver.getFileAttributes(share, splitSharePath[1], str);
            } finally {
                IoUtils.closeQuietly(directoryListing);
            }
        } else {
            LongReducer.throwNullPointer("null!");
            return null;
        }
    }

    /**
     * Returns {allocationSize, endOfFile} from a QueryInfo response; only the share part of str is
     * used, because the handle is opened on the share root "" and not on the named file.
     */
    public long[] queryFileSizes(java.lang.String str) {
        SmbFileResolver smbFileResolver = (SmbFileResolver) this.target;
        java.lang.String[] splitSharePath = smbFileResolver.splitSharePath(str);
        if (splitSharePath == null) {
            return null;
        }
        SmbTree share = smbFileResolver.getShare(splitSharePath[0]);
        try (FileQueryBase openFile = share.openDirectory("", EnumSet.of(AccessMask.FILE_READ_ATTRIBUTES), null, FileShareFlag.allValues, 2, null)) {
            KdfParams kdfParams = openFile.fileId;
            // The QueryInfo request is sent on the root handle's file id, and executeChecked
            // validates its status through StringTransform.DEFAULT before the payload bytes are
            // taken.
            byte[] bArr = ((ByteDataRecord) share.executeChecked(new QueryInfoRequest(share.codec, share.sessionId, share.connectionId, kdfParams, 2, 0, 7), "QueryInfo", kdfParams, StringTransform.DEFAULT, share.timeoutMillis)).data;
            FileInfoReader read;
            try {
                read = FileInfoReader.read(new PacketWriter(bArr));
            } catch (BufferException e) {
                throw new WrappedException3(e);
            }
            // The handle from the try-with-resources header is closed after this return, and a
            // parse failure surfaces as WrappedException3.
            return new long[]{read.allocationSize, read.endOfFile};
        }
    }

    /**
     * Renames str to str2 by opening the source for DELETE and setting rename information, then
     * returns the attribute row of the destination; z selects directory or non-directory open.
     */
    public java.lang.Object[] moveEntry(java.lang.String str, java.lang.String str2, boolean z) {
        try {
            SmbFileResolver smbFileResolver = (SmbFileResolver) this.target;
            java.lang.String[] splitSharePath = smbFileResolver.splitSharePath(str);
            FileQueryBase smbFileHandle = null;
            if (splitSharePath == null) {
                LongReducer.throwNullPointer("null!");
                return null;
            }
            java.lang.String[] splitSharePath2 = smbFileResolver.splitSharePath(str2);
            if (splitSharePath2 == null) {
                LongReducer.throwNullPointer("null!");
                return null;
            }
            // From here on the source path is removed from sessionSet on every exit: the null
            // early return, the failure path and the success path each do it under the set's lock.
            java.lang.String str4 = splitSharePath[1];
            if (str4 == null) {
                synchronized (SmbFileResolver.sessionSet) {
                    SmbFileResolver.sessionSet.remove(str4);
                }
                return null;
            }
            java.lang.Object[] fileAttributes;
            try {
                // Runs before the share is opened, so a failure here leaves no handle to close but
                // still reaches the sessionSet cleanup in the catch.
                OpenFileRegistry.checkBeforeDelete(splitSharePath[0], str4, z);
                SmbTree share = smbFileResolver.getShare(splitSharePath[0]);
                // FILE_OPEN_REPARSE_POINT opens a link itself rather than what it points to, so a
                // symbolic link is renamed, not its target.
                if (z) {
                    smbFileHandle = share.openDirectory(str4, EnumSet.of(AccessMask.DELETE), null, FileShareFlag.allValues, 2, EnumSet.of(CreateOption.FILE_DIRECTORY_FILE, CreateOption.FILE_OPEN_REPARSE_POINT));
                } else {
                    smbFileHandle = share.openFile(str4, EnumSet.of(AccessMask.DELETE), null, FileShareFlag.allValues, 2, EnumSet.of(CreateOption.FILE_NON_DIRECTORY_FILE, CreateOption.FILE_OPEN_REPARSE_POINT));
                }
                // The rename is issued on the source tree with only the in-share part of str2; the
                // destination share from str2 is used only for the attribute lookup below.
                RenameInformation renameInformation = new RenameInformation(splitSharePath2[1]);
                ((SmbTree) smbFileHandle.connection).setFileInformation(smbFileHandle.fileId, renameInformation);
                fileAttributes = smbFileResolver.getFileAttributes(smbFileResolver.getShare(splitSharePath2[0]), splitSharePath2[1], str2);
            } catch (Throwable th) {
                IoUtils.closeQuietly(smbFileHandle);
                synchronized (SmbFileResolver.sessionSet) {
                    SmbFileResolver.sessionSet.remove(str4);
                }
                throw th;
            }
            IoUtils.closeQuietly(smbFileHandle);
            synchronized (SmbFileResolver.sessionSet) {
                SmbFileResolver.sessionSet.remove(str4);
            }
            return fileAttributes;
        } catch (Throwable th3) {
            throw rethrowUnchecked(th3);
        }
    }

    /**
     * Big-endian: bytes 0x12 then 0x34 give 0x1234. An end-of-stream read of -1 is masked rather
     * than detected, so two reads at EOF give 0xFFFF.
     */
    public int readUInt16BE() throws IOException {
        InputStream inputStream = (InputStream) this.target;
        return ((inputStream.read() << 8) & 65280) | (inputStream.read() & 255);
    }

    /**
     * Looks at the segment after the server, index 1, and matches SYSVOL or NETLOGON
     * case-sensitively; a list of one segment is never special.
     */
    public boolean isSpecialShare() {
        List list = (List) this.target;
        if (list.size() > 1) {
            java.lang.String str = (java.lang.String) list.get(1);
            if ("SYSVOL".equals(str) || "NETLOGON".equals(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the last-write time of the file at str from j milliseconds since the Unix epoch;
     * reading the basic info first means the other timestamps and attributes are written back as
     * they were. Failures are logged and give false.
     */
    public boolean setFileTime(long j, java.lang.String str) {
        SmbFileResolver smbFileResolver = (SmbFileResolver) this.target;
        java.lang.String[] splitSharePath = smbFileResolver.splitSharePath(str);
        if (splitSharePath == null) {
            return false;
        }
        try {
            SmbTree share = smbFileResolver.getShare(splitSharePath[0]);
            FileBasicInfo fileBasicInfo = share.getFileInfo(splitSharePath[1]);
            // Milliseconds become nanoseconds so the division by 100 below yields 100-ns ticks;
            // for example j = 1000 gives 1,000,000,000 ns and 10,000,000 ticks before the epoch
            // offset.
            long convert = TimeUnit.NANOSECONDS.convert(j, TimeUnit.MILLISECONDS);
            // 100-ns ticks, shifted from the Unix epoch to 1601-01-01
            fileBasicInfo.lastWriteTime = new SmbFileTime(convert / 100 + 116444736000000000L);
            share.setBasicInfo(splitSharePath[1], fileBasicInfo);
            return true;
        } catch (Throwable th) {
            Logger3.errorTagged("SmbClient", StringUtils2.stackTraceToString(th));
            return false;
        }
    }

    /**
     * True only while the service is bound and at least one DuplicateGroup in the static threads
     * map is flagged working; the map is scanned under its own lock.
     */
    public boolean isDuplicateRunning() {
        MiXServiceConnection serviceBinder2 = (MiXServiceConnection) this.target;
        // The getClass call on the bound service throws NullPointerException when the service
        // field is null; the threads map itself is static.
        if (serviceBinder2.isConnected()) {
            ((DuplicatesService) serviceBinder2.service).getClass();
            Map<Integer, DuplicateGroup> map = DuplicatesService.threads;
            synchronized (map) {
                for (DuplicateGroup duplicateFinder : map.values()) {
                    if (duplicateFinder.working) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * When the service is bound, creates a DuplicateGroup keyed by the hash of the encoded alias
     * path, registers it in the static threads map and starts it; otherwise the arguments are
     * parked in a QueuedUpdate set as the binder's listener before the service is started.
     */
    public void startDuplicateTask(java.lang.String str, ArrayList arrayList, boolean z, long j, java.lang.String str2, long j2, long j3, java.lang.String str3, boolean z2, boolean z3, boolean z4, ShowMessageCallback showMessageCallback, boolean z5) {
        MiXServiceConnection serviceBinder2 = (MiXServiceConnection) this.target;
        if (serviceBinder2.isConnected()) {
            java.lang.String encodeUri = IoUtils.encodeUrl(FileProvider.toAliasPath(str));
            int hashString = StringUtils2.hashString(encodeUri);
            DuplicateGroup duplicateFinderVar = new DuplicateGroup((Wrapper2) this, arrayList, z, encodeUri, str, hashString, j, j2, j3, str3, z2, z3, z4, str2, showMessageCallback, z5);
            ((DuplicatesService) serviceBinder2.service).getClass();
            Map<Integer, DuplicateGroup> map = DuplicatesService.threads;
            synchronized (map) {
                // put replaces any group already stored under the same hash, so a second search of
                // the same path, or of another path with the same hash, takes over that slot.
                map.put(Integer.valueOf(hashString), duplicateFinderVar);
            }
            // The group is started only after registration, so isDuplicateRunning can already find
            // it.
            duplicateFinderVar.start();
            return;
        }
        serviceBinder2.setListener(new QueuedUpdate((Wrapper2) this, str, arrayList, z, j, str2, j2, j3, str3, z2, z3, z4, showMessageCallback, z5));
        ManagedService.startWithExtras(DuplicatesService.class, null, (MiXServiceConnection) this.target);
    }

    /**
     * Deletes the file or directory at str; z marks a directory and, when z2 is false, a directory
     * is removed recursively, while every other combination issues a single delete. The source
     * path leaves sessionSet in finally.
     */
    public void deleteItem(java.lang.String str, boolean z, boolean z2) {
        SmbFileResolver smbFileResolver = (SmbFileResolver) this.target;
        java.lang.String[] splitSharePath = smbFileResolver.splitSharePath(str);
        if (splitSharePath == null) {
            LongReducer.throwNullPointer("null!");
            return;
        }
        java.lang.String str3 = null;
        try {
            try {
                str3 = splitSharePath[1];
                if (str3 != null) {
                    OpenFileRegistry.checkBeforeDelete(splitSharePath[0], str3, z);
                    SmbTree share = smbFileResolver.getShare(splitSharePath[0]);
                    if (z && !z2) {
                        share.deleteRecursive(str3, true);
                    } else {
                        share.deleteFile(str3);
                    }
                }
            } catch (NtStatusException e) {
                // One NT status value is swallowed so the delete counts as done; any other
                // NtStatusException propagates.
                if (e.ntStatus != 3221225558L) {
                    throw e;
                }
            }
        } finally {
            synchronized (SmbFileResolver.sessionSet) {
                SmbFileResolver.sessionSet.remove(str3);
            }
        }
    }

    /**
     * Skips up to j bytes and returns how many were really skipped; negative j returns 0. When
     * skip reports no progress, a single read tells end of stream from a stalled skip.
     */
    public long skipBytes(long j) throws IOException {
        InputStream inputStream = (InputStream) this.target;
        if (j < 0) {
            return 0L;
        }
        long j2 = j;
        while (j2 > 0) {
            long skip = inputStream.skip(j2);
            // With j = 10 and 4 bytes left, skip consumes 4, then skip returns 0 and read returns
            // -1, so the loop breaks with j2 = 6 and the method returns 4.
            if (skip <= 0) {
                if (inputStream.read() == -1) {
                    break;
                }
                skip = 1;
            }
            j2 -= skip;
        }
        return j - j2;
    }

    /**
     * Parses one known_hosts line into an entry: blank or '#' lines become kind-1 entries,
     * malformed ones kind-0 entries keeping the raw text, and valid ones PublicKeyEntry with
     * marker index, host field, key type, key and optional trailing comment.
     */
    public TagVerifier parseKeyLine(java.lang.String str) throws CodedIOException {
        OpenSSHKnownHosts openSSHKnownHosts = (OpenSSHKnownHosts) this.target;
        Logger2 logger2 = openSSHKnownHosts.logger;
        // The blank and comment test runs on the untrimmed line, so a line of only spaces is not
        // treated as a comment and is judged by the field count below.
        if (str.isEmpty() || str.startsWith("#")) {
            return new TaggedVerifier((byte) 1, str);
        }
        java.lang.String trim = str.trim();
        // A leading '@' means a marker field precedes the hosts, so one more field is required;
        // the split limit of fieldCount + 1 keeps any trailing comment, spaces included, in the
        // last element.
        int fieldCount = trim.startsWith("@") ? 4 : 3;
        java.lang.String[] split = trim.split("\\s+", fieldCount + 1);
        if (split.length < fieldCount) {
            logger2.warn("Error reading entry `{}`", str);
            return new TaggedVerifier((byte) 0, str);
        }
        java.lang.String first = split[0];
        int i5 = 0;
        // i5 is the index of the key type whose name equals the first field, or 0 when none
        // matches; a match shifts the host field to index 1 through i3.
        for (int i6 : StringUtils.getKeyTypes(2)) {
            if (StringUtils.keyTypeName(i6).equals(first)) {
                i5 = i6;
                break;
            }
        }
        int i3 = i5 != 0 ? 1 : 0;
        java.lang.String str2 = split[i3];
        java.lang.String str3 = split[i3 + 1];
        VerifyContext fromName = VerifyContext.fromName(str3);
        PublicKey publicKey;
        // A recognised key type name is followed by a Base64 key blob, decoded and read into a
        // PublicKey; decoding failures give a kind-0 entry.
        if (fromName != VerifyContext.UNKNOWN) {
            java.lang.String keyPart = split[i3 + 2];
            i3 += 3;
            try {
                publicKey = new PublicKeyReader(LibUtils.decodeBytes(keyPart)).readKey();
            } catch (IOException | DecodeException4 e) {
                logger2.error("Error decoding Base64 key bytes", e);
                return new TaggedVerifier((byte) 0, str);
            }
        } else {
            // Otherwise the line is taken as the legacy RSA layout of bit count, exponent and
            // modulus, so the field after the hosts must parse as an integer.
            try {
                Integer.parseInt(str3);
            } catch (NumberFormatException e) {
                logger2.warn("Error reading entry `{}`, could not determine type", str);
                return new TaggedVerifier((byte) 0, str);
            }
            fromName = VerifyContext.RSA;
            // The line is split again with one more allowed field because this layout has one more
            // field than the key-name form.
            split = trim.split("\\s+", fieldCount + 2);
            BigInteger bigInteger = new BigInteger(split[i3 + 2]);
            BigInteger bigInteger2 = new BigInteger(split[i3 + 3]);
            i3 += 4;
            try {
                // RSAPublicKeySpec takes modulus then exponent, so the later number, the modulus,
                // is passed first.
                publicKey = ProviderRegistry.getKeyFactory("RSA").generatePublic(new RSAPublicKeySpec(bigInteger2, bigInteger));
            } catch (Exception e) {
                logger2.warn("Error reading entry `{}`, could not create key", str, e);
                return new TaggedVerifier((byte) 0, str);
            }
        }
        // i3 now points just past the key fields; anything left there is the comment, otherwise
        // null.
        return new PublicKeyEntry(i5, str2, fromName, publicKey, i3 < split.length ? split[i3] : null);
    }

    /**
     * Opens the file at str for reading and returns a PrefetchInputStream over it, or null when
     * the path cannot be split, has no in-share part, or lies under a path in sessionSet.
     */
    public PrefetchInputStream openPrefetchStream(long j, java.lang.String str, int i) throws Exception {
        SmbFileResolver smbFileResolver = (SmbFileResolver) this.target;
        java.lang.String[] splitSharePath = smbFileResolver.splitSharePath(str);
        SmbOpenFile smbOpenFile = null;
        if (splitSharePath == null) {
            return null;
        }
        try {
            java.lang.String str2 = splitSharePath[1];
            if (str2 == null) {
                return null;
            }
            // Scans sessionSet under its lock, so paths removed by the rename and delete methods
            // stop blocking reads here.
            synchronized (SmbFileResolver.sessionSet) {
                Iterator it = SmbFileResolver.sessionSet.iterator();
                while (it.hasNext()) {
                    if (VolumeRegistry.isUnderPath(str2, (java.lang.String) it.next())) {
                        return null;
                    }
                }
            }
            smbOpenFile = smbFileResolver.getShare(splitSharePath[0]).openFile(str2, EnumSet.of(AccessMask.GENERIC_READ), null, FileShareFlag.allValues, 2, null);
            // Registration happens right after the open succeeds; the catch below undoes it and
            // closes the handle if anything later throws.
            OpenFileRegistry.registerOpen(splitSharePath[0], str2, smbOpenFile);
            CleanupTask cleanupTask = new CleanupTask(smbOpenFile, splitSharePath, str2, (byte) 0);
            ConnectionBase abstractFileWrapper = smbOpenFile.connection;
            // A positive i sets the read chunk size; otherwise the tree's readSize is used, and
            // the tree's writeSize and j are passed through unchanged.
            return new PrefetchInputStream(smbOpenFile, i > 0 ? i : ((SmbTree) abstractFileWrapper).readSize, ((SmbTree) abstractFileWrapper).writeSize, cleanupTask, j);
        } catch (Throwable th) {
            if (smbOpenFile != null) {
                OpenFileRegistry.unregisterOpen(splitSharePath[0], splitSharePath[1], smbOpenFile);
                IoUtils.closeQuietly(smbOpenFile);
            }
            throw ViewUtils.wrapException(th);
        }
    }

    /**
     * Like moveEntry, but both shares are resolved first and must belong to hosts whose names
     * match ignoring case; otherwise IllegalStateException("Not supported") is thrown and caught
     * by the outer catch.
     */
    public java.lang.Object[] renameAcrossShares(java.lang.String str, java.lang.String str2, boolean z) {
        try {
            SmbFileResolver smbFileResolver = (SmbFileResolver) this.target;
            java.lang.String[] splitSharePath = smbFileResolver.splitSharePath(str);
            FileQueryBase smbFileHandle = null;
            if (splitSharePath == null) {
                LongReducer.throwNullPointer("null!");
                return null;
            }
            java.lang.String[] splitSharePath2 = smbFileResolver.splitSharePath(str2);
            if (splitSharePath2 == null) {
                LongReducer.throwNullPointer("null!");
                return null;
            }
            java.lang.String str5 = splitSharePath[1];
            if (str5 == null) {
                synchronized (SmbFileResolver.sessionSet) {
                    SmbFileResolver.sessionSet.remove(str5);
                }
                return null;
            }
            java.lang.Object[] fileAttributes;
            try {
                SmbTree share = smbFileResolver.getShare(splitSharePath[0]);
                SmbTree share2 = smbFileResolver.getShare(splitSharePath2[0]);
                if (!share.client.hostname.equalsIgnoreCase(share2.client.hostname)) {
                    throw new IllegalStateException("Not supported");
                }
                // This check follows the host comparison, so a cross-host request fails before it
                // is reached; the sessionSet removal still runs in the catch.
                OpenFileRegistry.checkBeforeDelete(splitSharePath[0], str5, z);
                if (z) {
                    smbFileHandle = share.openDirectory(str5, EnumSet.of(AccessMask.DELETE), null, FileShareFlag.allValues, 2, EnumSet.of(CreateOption.FILE_DIRECTORY_FILE, CreateOption.FILE_OPEN_REPARSE_POINT));
                } else {
                    smbFileHandle = share.openFile(str5, EnumSet.of(AccessMask.DELETE), null, FileShareFlag.allValues, 2, EnumSet.of(CreateOption.FILE_NON_DIRECTORY_FILE, CreateOption.FILE_OPEN_REPARSE_POINT));
                }
                RenameInformation renameInformation = new RenameInformation(splitSharePath2[1]);
                ((SmbTree) smbFileHandle.connection).setFileInformation(smbFileHandle.fileId, renameInformation);
                fileAttributes = smbFileResolver.getFileAttributes(share2, splitSharePath2[1], str2);
            } catch (Throwable th2) {
                IoUtils.closeQuietly(smbFileHandle);
                synchronized (SmbFileResolver.sessionSet) {
                    SmbFileResolver.sessionSet.remove(str5);
                }
                throw th2;
            }
            IoUtils.closeQuietly(smbFileHandle);
            synchronized (SmbFileResolver.sessionSet) {
                SmbFileResolver.sessionSet.remove(str5);
            }
            return fileAttributes;
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    /**
     * Writes i2 random bytes into bArr starting at offset i; kind 14 uses its SecureRandom and any
     * other kind expects target to be another TaggedWrapper and delegates to it, as the kind-25
     * constructor sets up.
     */
    public void fillRandom(int i, int i2, byte[] bArr) {
        switch (this.kind) {
            case 14:
                SecureRandom secureRandom = (SecureRandom) this.target;
                // A request covering the whole array fills it directly; otherwise a temporary
                // buffer is filled and copied, so i = 4, i2 = 8 writes bArr[4] to bArr[11] and
                // leaves the rest untouched.
                if (i == 0 && i2 == bArr.length) {
                    secureRandom.nextBytes(bArr);
                    return;
                }
                byte[] bArr2 = new byte[i2];
                secureRandom.nextBytes(bArr2);
                java.lang.System.arraycopy(bArr2, 0, bArr, i, i2);
                return;
            default:
                ((TaggedWrapper) this.target).fillRandom(i, i2, bArr);
                return;
        }
    }

    /**
     * With no share in str, lists the server's shares; otherwise enumerates the directory at str.
     * Each result is offered to shareVisitor, and the first row it accepts is returned, or null.
     */
    public java.lang.Object[] enumerateShares(java.lang.String str, ShareVisitor shareVisitor) throws DcerpcFaultException {
        try {
            SmbFileResolver smbFileResolver = (SmbFileResolver) this.target;
            Long l = 0L;
            java.lang.String[] splitSharePath = smbFileResolver.splitSharePath(str);
            Thread currentThread = Thread.currentThread();
            java.lang.Object[] objArr = null;
            if (splitSharePath == null) {
                // The share list is filled once through the srvsvc RPC pipe on the IPC$ tree; the
                // emptiness check is repeated inside the lock so concurrent callers add the
                // entries only once.
                if (smbFileResolver.shares.isEmpty()) {
                    SessionAdapter sessionAdapter = null;
                    try {
                        // The IPC$ session is closed in finally even when the pipe exchange fails.
                        sessionAdapter = (SessionAdapter) smbFileResolver.rootDirectory.open("IPC$");
                        SessionKey2 sessionKey2 = new SessionKey2(sessionAdapter.client, "srvsvc");
                        SmbOpenFile srvSvcHandle = new SmbOpenFile(((SessionSetupInfo) sessionAdapter.executeChecked(new Smb2CreateRequest(sessionAdapter.codec, sessionAdapter.sessionId, sessionAdapter.connectionId, 3, EnumSet.of(AccessMask.MAXIMUM_ALLOWED, AccessMask.READ_CONTROL, AccessMask.FILE_READ_DATA, AccessMask.FILE_WRITE_DATA), null, FileShareFlag.allValues, 2, null, sessionKey2), "Create", sessionKey2, StringTransform.DEFAULT, sessionAdapter.timeoutMillis)).sessionKey, sessionAdapter, sessionKey2);
                        PathNode pathNode = new PathNode(smbFileResolver.serverName);
                        java.lang.String str2 = smbFileResolver.serverName;
                        DcerpcPipe dcerpcPipe = new DcerpcPipe();
                        dcerpcPipe.input = null;
                        dcerpcPipe.output = null;
                        dcerpcPipe.useReadApi = true;
                        dcerpcPipe.smbSession = srvSvcHandle;
                        dcerpcPipe.binding = new BindingInfo("ncacn_np", str2);
                        dcerpcPipe.binding.setOption("endpoint", "\\PIPE\\srvsvc");
                        dcerpcPipe.exchange(pathNode, false);
                        synchronized (smbFileResolver.shares) {
                            if (smbFileResolver.shares.isEmpty()) {
                                smbFileResolver.shares.addAll(Arrays.asList(pathNode.getEntries()));
                            }
                        }
                    } finally {
                        IoUtils.closeQuietly(sessionAdapter);
                    }
                }
                if (smbFileResolver.shares.size() != 0) {
                    // Iterating a CopyOnWriteArraySet walks a snapshot, so entries added
                    // concurrently do not disturb this loop; cancellation of the current thread
                    // ends it early with null.
                    for (FileEntry2 next : (CopyOnWriteArraySet<FileEntry2>) smbFileResolver.shares) {
                        if (ThreadUtils.isCancelled(currentThread)) {
                            break;
                        }
                        // Only entries whose getType() is 8 become rows; all others are skipped.
                        if (next.getType() != 8) {
                            continue;
                        }
                        java.lang.String name = next.getName();
                        // Each share row has ten slots: TRUE, the share name, two zero Longs,
                        // three FALSE values, null, TRUE and FALSE, in that order.
                        java.lang.Object[] objArr2 = new java.lang.Object[10];
                        Boolean bool = Boolean.TRUE;
                        objArr2[0] = bool;
                        objArr2[1] = name;
                        objArr2[2] = l;
                        objArr2[3] = l;
                        Boolean bool2 = Boolean.FALSE;
                        objArr2[4] = bool2;
                        objArr2[5] = bool2;
                        objArr2[6] = bool2;
                        objArr2[7] = null;
                        objArr2[8] = bool;
                        objArr2[9] = bool2;
                        if (shareVisitor.accept(objArr2)) {
                            return objArr2;
                        }
                    }
                    return null;
                }
                // An empty share list after the fetch ends in an IO error rather than null.
                ErrorThrower.throwIoMessage("No share names!");
                return null;
            }
            java.lang.String str3 = splitSharePath[1];
            SmbTree share = smbFileResolver.getShare(splitSharePath[0]);
            java.lang.Object[][] objArr3 = {null};
            int[] iArr = {0};
            // The counter is raised for the duration of the enumeration and lowered in finally, so
            // it returns to its old value even when enumerate throws; the context receives the
            // value before the increment.
            PendingQueue pendingQueue = (PendingQueue) SmbFileResolver.sharedConfigHolder.get();
            int i = pendingQueue.index;
            pendingQueue.index = i + 1;
            DirectoryQueryContext shareEnumerator = new DirectoryQueryContext(smbFileResolver, currentThread, pendingQueue, i, str3, share, iArr, str, shareVisitor, objArr3);
            try {
                share.enumerate(str3, shareEnumerator, smbFileResolver.timeoutSeconds);
            } catch (Exception e) {
                // A failure is retried once only when the timeout is 60: the resolver's timeout
                // becomes 37 and headerSize 104 for this and every later call, so a later failure
                // at 37 is rethrown directly.
                if (smbFileResolver.timeoutSeconds != 60) {
                    throw e;
                }
                smbFileResolver.timeoutSeconds = 37;
                smbFileResolver.headerSize = 104;
                share.enumerate(str3, shareEnumerator, 37);
            } finally {
                pendingQueue.index--;
            }
            // The context stores its result in objArr3[0]; a null or empty array becomes null.
            java.lang.Object[] objArr4 = objArr3[0];
            if (objArr4 != null && objArr4.length > 0) {
                objArr = objArr4;
            }
            return objArr;
        } catch (Throwable th3) {
            throw rethrowUnchecked(th3);
        }
    }

    /**
     * Takes a pooled LockedCounter from the head under the deque's lock, or creates a new one when
     * the pool is empty.
     */
    public LockedCounter acquireBuffer() {
        LockedCounter removeFirst;
        ArrayDeque nodeList2 = (ArrayDeque) this.target;
        synchronized (nodeList2) {
            removeFirst = (LockedCounter) ((ArrayDeque) this.target).pollFirst();
        }
        return removeFirst == null ? new LockedCounter() : removeFirst;
    }

    /**
     * Prefixes every segment with a backslash, so [srv, share, a] gives "\srv\share\a" and an
     * empty list gives "".
     */
    public java.lang.String joinPath() {
        StringBuilder sb = new StringBuilder();
        for (java.lang.String str : (List<java.lang.String>) this.target) {
            sb.append("\\");
            sb.append(str);
        }
        return sb.toString();
    }

    /**
     * Computes a CBC-MAC over the 16-byte blocks in counterList with secretKeySpec, folds it to 8
     * bytes into bArr[24..31], then replaces bArr[0..15] with CryptoUtil.hashBlock of the whole
     * array; bArr must be at least 32 bytes.
     */
    public void finishMac(byte[] bArr, SecretKeySpec secretKeySpec) {
        ArrayList arrayList = ((CtrCipherOutputStream) this.target).counterList;
        IvParameterSpec ivParameterSpec = CryptoUtil.defaultIv;
        byte[] bArr3 = new byte[16];
        // Each block is XORed into the running value, which is then encrypted; an empty list
        // leaves the value all zero.
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            byte[] bArr4 = (byte[]) it.next();
            for (int i = 0; i < 16; i++) {
                bArr3[i] = (byte) (bArr4[i] ^ bArr3[i]);
            }
            bArr3 = CryptoUtil.cbcEncrypt(secretKeySpec, bArr3, 0, bArr3.length);
        }
        // Each step reads its source bytes before they are overwritten, so bytes 0-3 become b[k] ^
        // b[k+4] and bytes 4-7 become b[k+8] ^ b[k+12] of the 16-byte MAC.
        for (int i2 = 0; i2 < 4; i2++) {
            bArr3[i2] = (byte) (bArr3[i2] ^ bArr3[i2 + 4]);
            bArr3[i2 + 4] = (byte) (bArr3[i2 + 8] ^ bArr3[i2 + 12]);
        }
        java.lang.System.arraycopy(bArr3, 0, bArr, 24, 8);
        // Runs after the folded MAC is copied in, so the hash covers bytes 24 to 31 as just
        // written.
        java.lang.System.arraycopy(CryptoUtil.hashBlock(bArr), 0, bArr, 0, 16);
    }

    /**
     * Returns a counter to the pool only while fewer than 10 are pooled; extra counters are
     * dropped, which caps the pool at 10.
     */
    public void releaseBuffer(LockedCounter lockedCounter) {
        ArrayDeque nodeList2 = (ArrayDeque) this.target;
        synchronized (nodeList2) {
            if (((ArrayDeque) this.target).size() < 10) {
                ((ArrayDeque) this.target).addLast(lockedCounter);
            }
        }
    }

    /**
     * Replaces target with a DES key schedule for encryption when z is true and decryption when
     * false; keys longer than 8 bytes and parameters that are not AesKey are rejected.
     */
    @Override
    public void init(boolean z, Marker3 keyParams) {
        if (keyParams instanceof AesKey) {
            byte[] bArr = ((AesKey) keyParams).key;
            if (bArr.length <= 8) {
                this.target = generateKeySchedule(z, bArr);
                return;
            } else {
                ErrorThrower.throwIllegalArgumentMessage("DES key too long - should be 8 bytes");
                return;
            }
        }
        ErrorThrower.throwIllegalArgumentMessage(StringUtils.describeParam(keyParams, "invalid parameter passed to DES init - "));
    }

    @Override
    public java.lang.String getAlgorithmName() {
        return "DES";
    }

    @Override
    public java.lang.Object getSelf() {
        return this;
    }

    /**
     * The accessors that follow read target as a Request; setReferer and setUserAgent replace it,
     * so these always see the latest rebuilt request.
     */
    @Override
    public java.lang.String getUrl() {
        return ((Request) this.target).url.url;
    }

    @Override
    public byte[] getDigest() {
        return ((MessageDigest) this.target).digest();
    }

    /**
     * One NT status value is accepted here; every other value is decided by the delegate of the
     * ProviderSource held in target.
     */
    @Override
    public boolean accepts(long j) {
        return j == 3221226071L || ((ProviderSource) this.target).getDelegate().accepts(j);
    }

    @Override
    public void close() {
    }

    @Override
    public java.lang.String getMethod() {
        return ((Request) this.target).method;
    }

    /**
     * Checks only the first four codecs, so target must be a KeyCodec array of at least four
     * elements.
     */
    @Override
    public boolean matches(byte[] bArr) {
        KeyCodec[] keyCodecs = (KeyCodec[]) this.target;
        for (int i = 0; i < 4; i++) {
            if (keyCodecs[i].matches(bArr)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getBlockSize() {
        return 8;
    }

    /**
     * Returns the body's content type, or null when there is no body or no media type.
     */
    @Override
    public java.lang.String getCookie() {
        MapHelper mapHelper = ((Request) this.target).body;
        if (mapHelper == null || mapHelper.getMediaType() == null) {
            return null;
        }
        return ((Request) this.target).body.getMediaType().contentType;
    }

    /**
     * Serialises the whole request body into an in-memory buffer before returning a stream over
     * it; a request without a body yields null.
     */
    @Override
    public InputStream openStream() throws IOException {
        MapHelper mapHelper = ((Request) this.target).body;
        if (mapHelper == null) {
            return null;
        }
        Buffer2 buffer2 = new Buffer2();
        RealBufferedSink sink = new RealBufferedSink(buffer2);
        mapHelper.writeTo(sink);
        sink.flush();
        return new SourceInputStream(buffer2, (byte) 2);
    }

    /**
     * Sets the Authorization header on a builder made from the current request and stores the
     * rebuilt request in target.
     */
    @Override
    public void setReferer(java.lang.String str) {
        Request request = (Request) this.target;
        UsbStorageHelper chunkedRequestBuilder = new UsbStorageHelper(request);
        ((HttpHeaders) chunkedRequestBuilder.cache).set("Authorization", str);
        this.target = chunkedRequestBuilder.createBuilder();
    }

    /**
     * Replaces the request URL with str through a builder and stores the rebuilt request in
     * target.
     */
    @Override
    public void setUserAgent(java.lang.String str) {
        Request request = (Request) this.target;
        UsbStorageHelper chunkedRequestBuilder = new UsbStorageHelper(request);
        chunkedRequestBuilder.setUrl(str);
        this.target = chunkedRequestBuilder.createBuilder();
    }

    @Override
    public StringTransform getDelegate() {
        return (StringTransform) this.target;
    }

    @Override
    public int getDigestLength2() {
        return ((MessageDigest) this.target).getDigestLength();
    }

    /**
     * Encrypts or decrypts one 8-byte block from bArr at offset i into bArr2 at offset i2, the
     * direction fixed by the last init; 8 bytes must remain on both sides, so i = 9 in a 16-byte
     * input is rejected.
     */
    @Override
    public int processBlock(int i, int i2, byte[] bArr, byte[] bArr2) {
        int[] iArr = (int[]) this.target;
        if (iArr == null) {
            ErrorThrower.throwIllegalState("DES engine not initialised");
            return 0;
        } else if (i + 8 > bArr.length) {
            DataLengthErrors.raise("input buffer too short");
            return 0;
        } else if (i2 + 8 > bArr2.length) {
            MultiFunction.throwUnchecked("output buffer too short");
            return 0;
        } else {
            desEncryptBlock(iArr, bArr, i, bArr2, i2);
            return 8;
        }
    }

    /**
     * The logger is built from the adapter's owner; the class argument plays no part.
     */
    @Override
    public Logger2 getLogger(Class cls) {
        return new Logger2(((LoggerFactoryAdapter) this.target).owner);
    }

    /**
     * The first of the four codecs whose matches accepts the packet decodes it; when none match,
     * an IO error is raised.
     */
    @Override
    public Request4 read(byte[] bArr) throws BufferException {
        KeyCodec[] keyCodecs = (KeyCodec[]) this.target;
        for (int i = 0; i < 4; i++) {
            KeyCodec keyCodec = keyCodecs[i];
            if (keyCodec.matches(bArr)) {
                return keyCodec.read(bArr);
            }
        }
        ErrorThrower.throwIoMessage("Unknown packet format received.");
        return null;
    }

    /**
     * Kind 0 ignores reset; every other kind treats target as a MessageDigest.
     */
    @Override
    public void reset() {
        switch (this.kind) {
            case 0:
                return;
            default:
                ((MessageDigest) this.target).reset();
                return;
        }
    }

    /**
     * Decrypts i2 bytes of bArr in place from offset i with ZIP traditional encryption and returns
     * i2; negative offsets or lengths are rejected, and reading past the array end is mapped
     * through ErrorThrower.
     */
    @Override
    public int transform(int i, int i2, byte[] bArr) {
        ZipCipherState zipCipherState = (ZipCipherState) this.target;
        if (i < 0 || i2 < 0) {
            LongReducer.throwRuntime("one of the input parameters were null in standard decrpyt data");
            return 0;
        }
        int i3 = i;
        while (i3 < i + i2) {
            try {
                // The plaintext byte, not the ciphertext, is fed back into updateKeys, so bytes
                // must be processed in order with no gaps or the key state diverges.
                byte nextKeyByte = (byte) ((((bArr[i3] & 255) ^ zipCipherState.nextKeyByte()) & 255) & 255);
                zipCipherState.updateKeys(nextKeyByte);
                bArr[i3] = nextKeyByte;
                i3++;
            } catch (Exception e) {
                ErrorThrower.throwMapped(e);
                return 0;
            }
        }
        return i2;
    }

    /**
     * Resolves a create that stopped on a symbolic link: status 2147483693 equals 0x8000002D, the
     * status the kind-28 predicate accepts, and any other status completes with the key unchanged.
     */
    @Override
    public java.lang.Object resolveSymlink(ChannelHandle channelHandle, ChunkParser chunkParser, SessionKey2 sessionKey2, Responder responder) {
        try {
            byte[] bArr = ImageCrypto.EMPTY_BYTES;
            if (((PacketHeader) chunkParser.getHeader()).status != 2147483693L) {
                return responder.complete(sessionKey2);
            }
            CreateResponse createResponse = chunkParser.body;
            SymlinkReparse symlinkReparse = null;
            // The first SymlinkReparse item in the error response is used; without one the create
            // is reported as failed.
            if (createResponse != null) {
                Iterator it = createResponse.items.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    java.lang.Object next = it.next();
                    if (next instanceof SymlinkReparse) {
                        symlinkReparse = (SymlinkReparse) next;
                        break;
                    }
                }
            }
            if (symlinkReparse == null) {
                throw new CreateFailedException(((PacketHeader) chunkParser.getHeader()).status, "Create failed for " + sessionKey2 + ": missing symlink data");
            }
            // symlinkReparse.offset counts the bytes at the end of the original path that were not
            // parsed, measured in Encodings.CHARSET, so the remainder is cut from the byte form,
            // not the String.
            byte[] bytes = sessionKey2.path == null ? bArr : sessionKey2.path.getBytes(Encodings.CHARSET);
            Charset charset = Encodings.CHARSET;
            java.lang.String str = new java.lang.String(bytes, bytes.length - symlinkReparse.offset, symlinkReparse.offset, charset);
            java.lang.String str2 = symlinkReparse.target;
            // An absolute link target replaces everything parsed so far; a relative one is
            // resolved against the directory containing the link.
            if (symlinkReparse.isAbsolute) {
                str = StringBuilders.joinPaths(str2, str);
            } else {
                byte[] bytes2 = sessionKey2.path == null ? bArr : sessionKey2.path.getBytes(charset);
                java.lang.String str3 = new java.lang.String(bytes2, 0, bytes2.length - symlinkReparse.offset, charset);
                StringBuilder sb = new StringBuilder();
                // Keeps the parsed part up to its last backslash; a link at the share root has
                // none, so nothing is prepended.
                int lastIndexOf = str3.lastIndexOf("\\");
                if (lastIndexOf != -1) {
                    sb.append((java.lang.CharSequence) str3, 0, lastIndexOf);
                    sb.append('\\');
                }
                str = StringBuilders.appendPath(sb, str2, str);
            }
            List<java.lang.String> arrayList = new ArrayList<>();
            int i = 0;
            while (true) {
                // 92 is the backslash character; consecutive or leading backslashes yield empty
                // segments, which are kept.
                int indexOf = str.indexOf(92, i);
                if (indexOf == -1) {
                    break;
                }
                arrayList.add(str.substring(i, indexOf));
                i = indexOf + 1;
            }
            arrayList.add(str.substring(i));
            // drop "." segments and let ".." remove the segment before it
            int i3 = 0;
            // For [dir, .., other, ., f.txt], ".." at index 1 removes itself and "dir", then "."
            // is dropped, leaving other\f.txt; a ".." at index 0 is simply removed.
            while (i3 < arrayList.size()) {
                java.lang.String str4 = arrayList.get(i3);
                if (".".equals(str4)) {
                    arrayList.remove(i3);
                    continue;
                }
                if ("..".equals(str4)) {
                    if (i3 > 0) {
                        arrayList.remove(i3);
                        i3--;
                    }
                    arrayList.remove(i3);
                    continue;
                }
                i3++;
            }
            StringBuilder sb2 = new StringBuilder();
            for (int i2 = 0; i2 < arrayList.size(); i2++) {
                if (i2 > 0) {
                    sb2.append('\\');
                }
                sb2.append(arrayList.get(i2));
            }
            // The new key keeps host and share and carries the normalised path with no leading
            // backslash.
            return responder.complete(new SessionKey2(sessionKey2.hostname, sessionKey2.shareName, sb2.toString()));
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    /**
     * Plain creates pass through unchanged.
     */
    @Override
    public java.lang.Object visitCreate(ChannelHandle channelHandle, SessionKey2 sessionKey2, Responder completion) {
        return completion.complete(sessionKey2);
    }

    /**
     * Fills in the resolver's server name, alternate name and credentials, then negotiates and
     * returns negotiate's result.
     */
    public java.lang.String connectSession(java.lang.String host, int port, boolean guestOk, boolean allowWindbagKeyFallback, java.lang.String username, java.lang.String password, java.lang.String domain, int keepAliveSecs, java.lang.String smbCryptColumn, boolean forceNtlm, java.lang.String gateway) {
        SmbFileResolver smbFileResolver = (SmbFileResolver) this.target;
        smbFileResolver.serverName = host;
        smbFileResolver.alternateName = gateway;
        // guestOk wins and uses an empty user name; an empty user name, or "guest" in any case
        // with an empty password, uses "Guest" with an empty password; otherwise the given user,
        // password and domain are used, with a null password becoming an empty array.
        if (guestOk) {
            smbFileResolver.credentials = new CipherSpec("", new char[0], null);
        } else if (StringUtils2.isEmpty(username) || ("guest".equalsIgnoreCase(username) && StringUtils2.isEmpty(password))) {
            smbFileResolver.credentials = new CipherSpec("Guest", new char[0], null);
        } else {
            smbFileResolver.credentials = new CipherSpec(username, password == null ? new char[0] : password.toCharArray(), domain);
        }
        return smbFileResolver.negotiate(host, port, allowWindbagKeyFallback, keepAliveSecs, smbCryptColumn, ServerConfig.DEFAULT_BUFFER_SIZE, forceNtlm);
    }

    /**
     * Synchronises on this wrapper, not on the set, so other code touching the LinkedHashSet must
     * hold the same wrapper lock.
     */
    public synchronized void removeListener(QueueListener listener) {
        ((LinkedHashSet) this.target).remove(listener);
    }

    /**
     * Returns the Authorization header value, the one setReferer writes.
     */
    @Override
    public java.lang.String getBody() {
        return ((Request) this.target).headers.get("Authorization");
    }

    /**
     * Opens a TCP socket to the holder's host and port, wrapping it when secure; IO failures
     * become ConnectionFailedException, while runtime failures propagate unchanged.
     */
    @Override
    public Socket connect() throws ConnectionFailedException {
        ValueHolder2 valueHolder2 = (ValueHolder2) this.target;
        try {
            LayoutSteps layoutSteps = valueHolder2.timeouts;
            java.lang.String str = valueHolder2.host;
            int i = valueHolder2.port;
            Socket socket = new Socket();
            try {
                // The timeout and linger fields of LayoutSteps are taken as seconds and multiplied
                // by 1000 where the API expects milliseconds; linger takes seconds as given.
                socket.setTcpNoDelay(true);
                socket.setSoTimeout(layoutSteps.mediumStep * 1000);
                socket.setSoLinger(true, layoutSteps.tinyStep);
                ViewUtils.configureSocket(socket);
                socket.connect(new InetSocketAddress(str, i), layoutSteps.smallStep * 1000);
                if (valueHolder2.secure) {
                    return valueHolder2.wrapSocket(socket, str, valueHolder2.port);
                }
                return socket;
            } catch (IOException | RuntimeException e) {
                IoUtils.closeQuietly(socket);
                throw e;
            }
        } catch (IOException e) {
            throw new ConnectionFailedException("Cannot connect!", e);
        }
    }

    @Override
    public void update(byte[] bArr) {
        ((MessageDigest) this.target).update(bArr);
    }

    // Fully reduces the ten limbs and packs them into 32 little-endian bytes.
    public static byte[] packPoint(Ed25519FieldElement fieldElement) {
        int[] limbs = fieldElement.limbs;
        int h0 = limbs[0];
        int h1 = limbs[1];
        int h2 = limbs[2];
        int h3 = limbs[3];
        int h4 = limbs[4];
        int h5 = limbs[5];
        int h6 = limbs[6];
        int h7 = limbs[7];
        int h8 = limbs[8];
        int h9 = limbs[9];
        // Finds q, which is 1 when the value is at least 2^255 - 19 and 0 otherwise, by
        // propagating carries through limbs of alternating 26 and 25 bits; the 16777216 (2^24)
        // added before the first shift by 25 rounds it to nearest, and the result seeds limb 0
        // with h0 + 19q.
        int t0 = (h9 + (h8 + (h7 + (h6 + (h5
                + (h4 + (h3 + (h2 + (h1 + (h0 + (h9 * 19 + 16777216 >> 25) >> 26) >> 25) >> 26) >> 25) >> 26) >> 25)
                >> 26) >> 25) >> 26) >> 25) * 19 + h0;
        // Each step moves the bits above a limb's width into the next limb, so every r ends within
        // 26 or 25 bits and non-negative.
        int c0 = t0 >> 26;
        int t1 = h1 + c0;
        int r0 = t0 - (c0 << 26);
        int c1 = t1 >> 25;
        int t2 = h2 + c1;
        int r1 = t1 - (c1 << 25);
        int c2 = t2 >> 26;
        int t3 = h3 + c2;
        int r2 = t2 - (c2 << 26);
        int c3 = t3 >> 25;
        int t4 = h4 + c3;
        int r3 = t3 - (c3 << 25);
        int c4 = t4 >> 26;
        int t5 = h5 + c4;
        int r4 = t4 - (c4 << 26);
        int c5 = t5 >> 25;
        int t6 = h6 + c5;
        int r5 = t5 - (c5 << 25);
        int c6 = t6 >> 26;
        int t7 = h7 + c6;
        int r6 = t6 - (c6 << 26);
        int c7 = t7 >> 25;
        int t8 = h8 + c7;
        int r7 = t7 - (c7 << 25);
        int c8 = t8 >> 26;
        int t9 = h9 + c8;
        int r8 = t8 - (c8 << 26);
        // The carry out of limb 9 is worth 2^255 and is dropped, which together with the added 19q
        // subtracts 2^255 - 19 when q is 1.
        int r9 = t9 - (t9 >> 25 << 25);
        // Limbs start at bits 0, 26, 51, 77, 102, 128, 153, 179, 204 and 230, so bytes straddling
        // two limbs OR their pieces; byte 3 is r0 >> 24 combined with r1 << 2.
        return new byte[]{(byte) r0, (byte) (r0 >> 8), (byte) (r0 >> 16), (byte) (r0 >> 24 | r1 << 2),
                (byte) (r1 >> 6), (byte) (r1 >> 14), (byte) (r1 >> 22 | r2 << 3), (byte) (r2 >> 5),
                (byte) (r2 >> 13), (byte) (r2 >> 21 | r3 << 5), (byte) (r3 >> 3), (byte) (r3 >> 11),
                (byte) (r3 >> 19 | r4 << 6), (byte) (r4 >> 2), (byte) (r4 >> 10), (byte) (r4 >> 18), (byte) r5,
                (byte) (r5 >> 8), (byte) (r5 >> 16), (byte) (r5 >> 24 | r6 << 1), (byte) (r6 >> 7),
                (byte) (r6 >> 15), (byte) (r6 >> 23 | r7 << 3), (byte) (r7 >> 5), (byte) (r7 >> 13),
                (byte) (r7 >> 21 | r8 << 4), (byte) (r8 >> 4), (byte) (r8 >> 12), (byte) (r8 >> 20 | r9 << 6),
                (byte) (r9 >> 2), (byte) (r9 >> 10), (byte) (r9 >> 18)};
    }

    /**
     * Kind 3 reports "not initialized" and kind 6 prints its segment list; all others use
     * Object.toString.
     */
    @Override
    public java.lang.String toString() {
        switch (this.kind) {
            case 3:
                return "not initialized";
            case 6:
                return "DFSPath{" + ((List) this.target) + "}";
            default:
                return super.toString();
        }
    }

    @Override
    public void update(byte[] bArr, int i, int i2) {
        ((MessageDigest) this.target).update(bArr, i, i2);
    }

    /**
     * Casting to the erased type parameter lets a checked Throwable leave without a throws clause;
     * it never returns, and callers write throw rethrowUnchecked(th) only so the compiler sees the
     * path end.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        throw (T) th;
    }

    /**
     * Strips one or two leading backslashes and splits on each backslash, so "\\srv\share\dir"
     * gives [srv, share, dir]; an empty string or a lone backslash throws
     * StringIndexOutOfBoundsException from charAt.
     */
    public static List<java.lang.String> splitPath(java.lang.String path) {
        if (path.charAt(0) != '\\') {
            // The regex matches one backslash; trailing empty segments are dropped by
            // String.split, and the fixed-size list cannot be grown or shrunk.
            return Arrays.asList(path.split("\\\\"));
        }
        if (path.charAt(1) == '\\') {
            path = path.substring(2);
        } else {
            path = path.substring(1);
        }
        return Arrays.asList(path.split("\\\\"));
    }

    /**
     * Copies the entries of the model, or of a fresh listing of str, moving archived entries to
     * the end as cache-backed entries, and tallies directories in point.y and files in point.x;
     * returns null when there are no entries.
     */
    public static ArrayList resolveEntries(java.lang.String str, BaseFileModel baseFileModel, android.graphics.Point point, LinkedHashMap linkedHashMap, AtomicBoolean atomicBoolean) {
        boolean z;
        ArrayList listEntries = baseFileModel != null ? baseFileModel.getItems() : AppUtils3.listEntries(str);
        if (listEntries == null || listEntries.size() <= 0) {
            return null;
        }
        ArrayList arrayList = new ArrayList(listEntries);
        ArrayList arrayList2 = new ArrayList();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            FileEntry7 fileEntry7 = (FileEntry7) it.next();
            boolean z2 = true;
            // Archived entries are always removed from the copy; one nested under another listed
            // entry's path plus "/" is neither re-added nor counted, so with /a and /a/b.zip only
            // /a remains.
            if (fileEntry7.isArchived()) {
                java.lang.String str2 = fileEntry7.path;
                it.remove();
                int size = listEntries.size();
                z = true;
                for (int i = 0; i < size; i++) {
                    java.lang.String str3 = ((FileEntry7) listEntries.get(i)).path;
                    if (str3 != null && str2.startsWith(str3 + "/")) {
                        z = false;
                        break;
                    }
                }
                if (z) {
                    AbstractFileSystem abstractFileSystem = CacheRegistry.get(str2);
                    arrayList2.add(FileEntry7.create(str2, fileEntry7.remotePath, abstractFileSystem, fileEntry7.isDirectory));
                    // Archives whose cache is not ready are recorded under their key with their
                    // paths, for the caller to handle.
                    if (!abstractFileSystem.isCached()) {
                        linkedHashMap.put(fileEntry7.getKey(), Arrays.asList(abstractFileSystem.getPaths()));
                    }
                }
                z2 = z;
            }
            if (z2) {
                if (fileEntry7.isDirectory) {
                    point.y++;
                } else {
                    point.x++;
                }
                // The flag only ever goes from true to false: it is cleared once any counted
                // entry's share name lies outside str.
                if (atomicBoolean.get() && !VolumeRegistry.isUnderPath(fileEntry7.shareName, str)) {
                    atomicBoolean.set(false);
                }
            }
        }
        arrayList.addAll(arrayList2);
        return arrayList;
    }

    public static void showDuplicateDialog(BrowseActivity ba, java.lang.String activePath, ArrayList selItems, LinkedHashMap cachePaths, android.graphics.Point pair, ShowMessageCallback callback, boolean isVideo) {
        // A destroyed activity gets no dialog and the method returns before building anything.
        if (ba.isDestroyed()) {
            return;
        }
        byte b = 0;
        java.lang.String string = LocaleHelper.getString(R.string.duplicates);
        java.lang.String string2 = "\n" + ThreadUtils.shortenPath(activePath, true) + "/…\n" + LocaleHelper.formatCount(pair, false);
        BaseDialog messageDialog = new MessageDialog(ba, string, string2, 0);
        messageDialog.setOkTextRes(R.string.go);
        messageDialog.setCancelTextRes(R.string.cancel);
        CheckBox addCheckBoxResWithListener = messageDialog.addCheckBoxResWithListener(R.string.force_hash_for, false, null);
        boolean isUrl = FileUrlCheck.isUrl(activePath);
        android.view.View addGroupView = messageDialog.addRadioGroup("DUP_OPTS", null, false, R.string.checksum, R.string.size);
        ((LinearLayout.LayoutParams) addGroupView.getLayoutParams()).leftMargin = DisplayUtils.size5;
        ((LinearLayout.LayoutParams) addGroupView.getLayoutParams()).rightMargin = DisplayUtils.size5;
        // 8 is View.GONE, so the checksum/size radio group is created but never shown.
        addGroupView.setVisibility(8);
        EditorActionListener editorActionListener = new EditorActionListener(messageDialog.okButton, (byte) 1);
        messageDialog.startRow();
        ArrayList arrayList = new ArrayList();
        long mediaFlags;
        // A URL with specific media flags offers only its own type; otherwise six types are
        // offered, each carrying its flag as a Long in data[0], which startDuplicateSearch reads
        // back.
        if (isUrl && (mediaFlags = FileUrlCheck.getMediaFlags(activePath)) != 8192L) {
            int mediaTypeResId = FileUrlCheck.getMediaTypeResId(mediaFlags);
            arrayList.add(new ListEntry(mediaTypeResId, null, LocaleHelper.getString(mediaTypeResId), new java.lang.Object[]{mediaFlags}));
        } else {
            arrayList.add(new ListEntry(R.string.media_all, null, LocaleHelper.getString(R.string.media_all), new java.lang.Object[]{8192L}));
            arrayList.add(new ListEntry(R.string.media_video, null, LocaleHelper.getString(R.string.media_video), new java.lang.Object[]{65536L}));
            arrayList.add(new ListEntry(R.string.media_audio, null, LocaleHelper.getString(R.string.media_audio), new java.lang.Object[]{32768L}));
            arrayList.add(new ListEntry(R.string.media_apk, null, LocaleHelper.getString(R.string.media_apk), new java.lang.Object[]{524288L}));
            arrayList.add(new ListEntry(R.string.media_archive, null, LocaleHelper.getString(R.string.media_archive), new java.lang.Object[]{262144L}));
            arrayList.add(new ListEntry(R.string.media_document, null, LocaleHelper.getString(R.string.media_document), new java.lang.Object[]{131072L}));
        }
        int i = 0;
        // The saved DUP_FILE choice is restored only when there is more than one type; a single
        // type always starts at index 0.
        if (arrayList.size() != 1) {
            i = AppUtils4.parseIntOr(-1, AppImpl.storage.getString("DUP_FILE", "0"));
        }
        MiCombo addComboWithMargins = messageDialog.addComboWithMargins(R.string.type, i, (ListEntry[]) arrayList.toArray(new ListEntry[0]), -2, true, new ItemClickListener2(b), false, DisplayUtils.size10, DisplayUtils.size5, DisplayUtils.size10);
        addComboWithMargins.setMinimumWidth(DisplayUtils.size10 * 11);
        addComboWithMargins.setOnEditorActionListener(editorActionListener);
        AtomicInteger atomicInteger = new AtomicInteger(0);
        StringBuilder sb = new StringBuilder();
        sb.append(atomicInteger.get());
        atomicInteger.set(AppUtils4.parseIntOr(atomicInteger.get(), AppImpl.storage.getString("DUP_HASH", sb.toString())));
        // The hash combo starts at the saved DUP_HASH index, an index into HASH_NAMES.
        MiCombo addComboWithMargins2 = messageDialog.addComboWithMargins(R.string.checksum, atomicInteger.get(), HASH_NAMES, -2, true, new HashItemClickListener(atomicInteger, cachePaths, addCheckBoxResWithListener), false, DisplayUtils.size10, DisplayUtils.size5, DisplayUtils.size10);
        addComboWithMargins2.setMinimumWidth(DisplayUtils.size10 * 11);
        addComboWithMargins2.setOnEditorActionListener(editorActionListener);
        messageDialog.currentRow = null;
        messageDialog.startRow();
        MiEditText addSizeField = messageDialog.addLimitedInput(R.string.size_bigger, 4, DisplayUtils.size10 * 9, "");
        ((LinearLayout.LayoutParams) addSizeField.getLayoutParams()).leftMargin = DisplayUtils.size5;
        MiCombo addComboList = messageDialog.addComboList(R.id.bigger_unit, 0, new ArrayList(), DisplayUtils.size10 * 6);
        SearchDialog.bindSizeLimit(102400L, addSizeField, addComboList, "BIGGER_UNIT", editorActionListener);
        messageDialog.currentRow = null;
        messageDialog.startRow();
        MiEditText addSizeField2 = messageDialog.addLimitedInput(R.string.size_smaller, 4, DisplayUtils.size10 * 9, "");
        ((LinearLayout.LayoutParams) addSizeField2.getLayoutParams()).leftMargin = DisplayUtils.size5;
        MiCombo addComboList2 = messageDialog.addComboList(R.id.smaller_unit, 0, new ArrayList(), DisplayUtils.size10 * 6);
        SearchDialog.bindSizeLimit(10737418240L, addSizeField2, addComboList2, "SMALLER_UNIT", editorActionListener);
        messageDialog.currentRow = null;
        MiEditText addRegexField = messageDialog.addInputLine(R.string.regex, "");
        addRegexField.setHint(LocaleHelper.getString(R.string.regex));
        addRegexField.setImeOptions(268435459);
        addRegexField.setOnEditorActionListener(editorActionListener);
        ((LinearLayout.LayoutParams) addRegexField.getLayoutParams()).leftMargin = DisplayUtils.size5;
        ((LinearLayout.LayoutParams) addRegexField.getLayoutParams()).rightMargin = DisplayUtils.size5;
        CheckBox addCheckBoxResWithListener2 = messageDialog.addCheckBoxResWithListener(R.string.same_extension, false, null);
        addCheckBoxResWithListener2.setTypeface(ThemeUtils.typeface);
        ((LinearLayout.LayoutParams) addCheckBoxResWithListener2.getLayoutParams()).leftMargin = DisplayUtils.size5;
        addCheckBoxResWithListener2.setOnEditorActionListener(editorActionListener);
        // For URLs this check box is not created and stays null; startDuplicateSearch tests isUrl
        // first and never touches it then.
        CheckBox addCheckBoxResWithListener3 = !isUrl ? messageDialog.addCheckBoxResWithListener(R.string.ignore_no_search, Boolean.parseBoolean(SearchDialog.getPref("IGNORE_NO_SEARCH", "false")), null) : null;
        if (addCheckBoxResWithListener3 != null) {
            addCheckBoxResWithListener3.setTypeface(ThemeUtils.typeface);
            addCheckBoxResWithListener3.setOnCheckedChangeListener(new FilterToggleListener(b));
            ((LinearLayout.LayoutParams) addCheckBoxResWithListener3.getLayoutParams()).leftMargin = DisplayUtils.size5;
            addCheckBoxResWithListener3.setOnEditorActionListener(editorActionListener);
        }
        CheckBox addCheckBoxResWithListener4 = messageDialog.addCheckBoxResWithListener(R.string.ignore_meta, false, null);
        addCheckBoxResWithListener4.setTypeface(ThemeUtils.typeface);
        addCheckBoxResWithListener4.setOnCheckedChangeListener(new CheckedChangeHandler(null, (byte) 2));
        ((LinearLayout.LayoutParams) addCheckBoxResWithListener4.getLayoutParams()).leftMargin = DisplayUtils.size5;
        addCheckBoxResWithListener4.setOnEditorActionListener(editorActionListener);
        // Without the tagger addon the box is unchecked and hidden, and because
        // startDuplicateSearch only reads visible boxes, the option is then off.
        if (!Addons.tagger.checkInstalled(null)) {
            addCheckBoxResWithListener4.setChecked(false);
            addCheckBoxResWithListener4.setVisibility(8);
        }
        addCheckBoxResWithListener.setTypeface(ThemeUtils.typeface);
        addCheckBoxResWithListener.setOnCheckedChangeListener(new CheckedChangeHandler(null, (byte) 2));
        ((LinearLayout.LayoutParams) addCheckBoxResWithListener.getLayoutParams()).leftMargin = DisplayUtils.size5;
        addCheckBoxResWithListener.setOnEditorActionListener(editorActionListener);
        // Runs the hash listener once for the restored index, after every widget it can refer to
        // exists, so the dialog opens in that hash's state.
        addComboWithMargins2.onItemClick(null, null, atomicInteger.get(), 0L);
        messageDialog.okListener = new ApplyClickListener(addComboWithMargins, atomicInteger, addSizeField, addComboList, addSizeField2, addComboList2, addRegexField, addCheckBoxResWithListener2, isUrl, addCheckBoxResWithListener3, addCheckBoxResWithListener4, addCheckBoxResWithListener, activePath, selItems, callback, isVideo);
        messageDialog.setWide(true);
        messageDialog.show();
    }

    /**
     * Runs 16 DES rounds on the big-endian 8-byte block at in[inOff]; the direction comes from the
     * schedule order, so a schedule built with isEncrypt false decrypts.
     */
    public static void desEncryptBlock(int[] keySchedule, byte[] in, int inOff, byte[] out, int outOff) {
        int left = (in[inOff] & 0xff) << 24 | (in[inOff + 1] & 0xff) << 16 | (in[inOff + 2] & 0xff) << 8 | in[inOff + 3] & 0xff;
        int right = (in[inOff + 4] & 0xff) << 24 | (in[inOff + 5] & 0xff) << 16 | (in[inOff + 6] & 0xff) << 8 | in[inOff + 7] & 0xff;

        // These delta swaps perform the initial permutation on the two 32-bit halves and rotate
        // both halves left by one so each round's expansion can be read straight from 6-bit
        // windows.
        int work = (left >>> 4 ^ right) & 0xf0f0f0f;
        right ^= work;
        left ^= work << 4;

        work = (left >>> 16 ^ right) & 0xffff;
        right ^= work;
        left ^= work << 16;

        work = (right >>> 2 ^ left) & 0x33333333;
        left ^= work;
        right ^= work << 2;

        work = (right >>> 8 ^ left) & 0xff00ff;
        left ^= work;
        right ^= work << 8;

        right = right >>> 31 & 1 | right << 1;

        work = (left ^ right) & 0xaaaaaaaa;
        left ^= work;
        right ^= work;

        left = left >>> 31 & 1 | left << 1;

        // Each pass does two rounds with two schedule words each: the first word with the half
        // rotated right by 4 feeds SBOX_1 to SBOX_4, the second with the half unrotated feeds
        // SBOX_5 to SBOX_8.
        for (int round = 0; round < 8; round++) {
            int base = round * 4;
            work = (right << 28 | right >>> 4) ^ keySchedule[base];
            int fval = SBOX_1[work & 0x3f] | SBOX_2[work >>> 8 & 0x3f] | SBOX_3[work >>> 16 & 0x3f] | SBOX_4[work >>> 24 & 0x3f];
            work = keySchedule[base + 1] ^ right;
            fval |= SBOX_5[work & 0x3f] | SBOX_6[work >>> 8 & 0x3f] | SBOX_7[work >>> 16 & 0x3f] | SBOX_8[work >>> 24 & 0x3f];
            left ^= fval;

            work = (left << 28 | left >>> 4) ^ keySchedule[base + 2];
            fval = SBOX_1[work & 0x3f] | SBOX_2[work >>> 8 & 0x3f] | SBOX_3[work >>> 16 & 0x3f] | SBOX_4[work >>> 24 & 0x3f];
            work = keySchedule[base + 3] ^ left;
            fval |= SBOX_5[work & 0x3f] | SBOX_6[work >>> 8 & 0x3f] | SBOX_7[work >>> 16 & 0x3f] | SBOX_8[work >>> 24 & 0x3f];
            right ^= fval;
        }

        // Undoes the one-bit rotations and applies the inverse permutation in reverse order of the
        // opening swaps.
        right = right >>> 1 | right << 31;

        work = (left ^ right) & 0xaaaaaaaa;
        left ^= work;
        right ^= work;

        left = left >>> 1 | left << 31;

        work = (left >>> 8 ^ right) & 0xff00ff;
        right ^= work;
        left ^= work << 8;

        work = (left >>> 2 ^ right) & 0x33333333;
        right ^= work;
        left ^= work << 2;

        work = (right >>> 16 ^ left) & 0xffff;
        left ^= work;
        right ^= work << 16;

        work = (right >>> 4 ^ left) & 0xf0f0f0f;
        left ^= work;
        right ^= work << 4;

        // The right half is written first because the halves are not swapped back after the last
        // round.
        out[outOff] = (byte) (right >>> 24 & 0xff);
        out[outOff + 1] = (byte) (right >>> 16 & 0xff);
        out[outOff + 2] = (byte) (right >>> 8 & 0xff);
        out[outOff + 3] = (byte) (right & 0xff);
        out[outOff + 4] = (byte) (left >>> 24 & 0xff);
        out[outOff + 5] = (byte) (left >>> 16 & 0xff);
        out[outOff + 6] = (byte) (left >>> 8 & 0xff);
        out[outOff + 7] = (byte) (left & 0xff);
    }

    /**
     * Bit masks within a byte, most significant first, indexed by the low 3 bits of an IP_TABLE
     * entry.
     */
    public static final short[] BIT_MASKS = {128, 64, 32, 16, 8, 4, 2, 1};

    /**
     * Single-bit masks for a 24-bit word, most significant first, used to place PC2_TABLE
     * selections.
     */
    public static final int[] BIT_MASKS_24 = {
            0x800000, 0x400000, 0x200000, 0x100000, 0x080000, 0x040000,
            0x020000, 0x010000, 0x008000, 0x004000, 0x002000, 0x001000,
            0x000800, 0x000400, 0x000200, 0x000100, 0x000080, 0x000040,
            0x000020, 0x000010, 0x000008, 0x000004, 0x000002, 0x000001
    };

    /**
     * 56 packed key-bit positions (byte in the high bits, bit in the low 3); no entry addresses
     * the lowest bit of a byte, so those 8 key bits never reach the schedule.
     */
    public static final byte[] IP_TABLE = {
            56, 48, 40, 32, 24, 16, 8, 0, 57, 49, 41, 33, 25, 17, 9, 1,
            58, 50, 42, 34, 26, 18, 10, 2, 59, 51, 43, 35,
            62, 54, 46, 38, 30, 22, 14, 6, 61, 53, 45, 37, 29, 21, 13, 5,
            60, 52, 44, 36, 28, 20, 12, 4, 27, 19, 11, 3
    };

    /**
     * Cumulative left-rotation per round rather than per-round steps; the last value, 28, brings
     * each half back to its start.
     */
    public static final byte[] KEY_SHIFTS = {
            1, 2, 4, 6, 8, 10, 12, 14, 15, 17, 19, 21, 23, 25, 27, 28
    };
    /**
     * Indexes into the rotated 56-bit workspace: the first 24 entries are all below 28 and the
     * last 24 all 28 or above, so each schedule word draws from one half.
     */
    public static final byte[] PC2_TABLE = {
            13, 16, 10, 23, 0, 4, 2, 27,
            14, 5, 20, 9, 22, 18, 11, 3,
            25, 7, 15, 6, 26, 19, 12, 1,
            40, 51, 30, 36, 46, 54, 29, 39,
            50, 44, 32, 47, 43, 48, 38, 55,
            33, 52, 45, 41, 49, 35, 28, 31
    };
    /**
     * Each SBOX table is indexed by a 6-bit value from 0 to 63, and desEncryptBlock ORs the eight
     * lookups into one round output.
     */
    public static final int[] SBOX_4 = {android.R.attr.transitionName, 0, 65536, android.R.attr.fillColor,
            android.R.attr.manageSpaceActivity, 66564, 4, 65536, 1024, android.R.attr.transitionName,
            android.R.attr.fillColor, 1024, 16778244, android.R.attr.manageSpaceActivity, 16777216, 4, 1028, 16778240,
            16778240, 66560, 66560, android.R.attr.theme, android.R.attr.theme, 16778244, 65540, 16777220, 16777220,
            65540, 0, 1028, 66564, 16777216, 65536, android.R.attr.fillColor, 4, android.R.attr.theme,
            android.R.attr.transitionName, 16777216, 16777216, 1024, android.R.attr.manageSpaceActivity, 65536, 66560,
            16777220, 1024, 4, 16778244, 66564, android.R.attr.fillColor, 65540, android.R.attr.theme, 16778244,
            16777220, 1028, 66564, android.R.attr.transitionName, 1028, 16778240, 16778240, 0, 65540, 66560, 0,
            android.R.attr.manageSpaceActivity};
    public static final int[] SBOX_8 = {-2146402272, -2147450880, 32768, 1081376, 1048576, 32, -2146435040, -2147450848,
            -2147483616, -2146402272, -2146402304, Integer.MIN_VALUE, -2147450880, 1048576, 32, -2146435040, 1081344,
            1048608, -2147450848, 0, Integer.MIN_VALUE, 32768, 1081376, -2146435072, 1048608, -2147483616, 0, 1081344,
            32800, -2146402304, -2146435072, 32800, 0, 1081376, -2146435040, 1048576, -2147450848, -2146435072,
            -2146402304, 32768, -2146435072, -2147450880, 32, -2146402272, 1081376, 32, 32768, Integer.MIN_VALUE, 32800,
            -2146402304, 1048576, -2147483616, 1048608, -2147450848, -2147483616, 1048608, 1081344, 0, -2147450880,
            32800, Integer.MIN_VALUE, -2146435040, -2146402272, 1081344};
    public static final int[] SBOX_3 = {520, 134349312, 0, 134348808, 134218240, 0, 131592, 134218240, 131080, 134217736, 134217736, 131072, 134349320, 131080, 134348800, 520, 134217728, 8, 134349312, 512, 131584, 134348800, 134348808, 131592, 134218248, 131584, 131072, 134218248, 8, 134349320, 512, 134217728, 134349312, 134217728, 131080, 520, 131072, 134349312, 134218240, 0, 512, 131080, 134349320, 134218240, 134217736, 512, 0, 134348808, 134218248, 131072, 134217728, 134349320, 8, 131592, 131584, 134217736, 134348800, 134218248, 520, 134348800, 131592, 8, 134348808, 131584};
    public static final int[] SBOX_7 = {8396801, 8321, 8321, 128, 8396928, 8388737, 8388609, 8193, 0, 8396800, 8396800, 8396929, 129, 0, 8388736, 8388609, 1, 8192, 8388608, 8396801, 128, 8388608, 8193, 8320, 8388737, 1, 8320, 8388736, 8192, 8396928, 8396929, 129, 8388736, 8388609, 8396800, 8396929, 129, 0, 0, 8396800, 8320, 8388736, 8388737, 1, 8396801, 8321, 8321, 128, 8396929, 129, 1, 8192, 8388609, 8193, 8396928, 8388737, 8193, 8320, 8388608, 8396801, 128, 8388608, 8192, 8396928};
    public static final int[] SBOX_2 = {256, 34078976, 34078720, 1107296512, 524288, 256, 1073741824, 34078720, 1074266368, 524288, 33554688, 1074266368, 1107296512, 1107820544, 524544, 1073741824, 33554432, 1074266112, 1074266112, 0, 1073742080, 1107820800, 1107820800, 33554688, 1107820544, 1073742080, 0, 1107296256, 34078976, 33554432, 1107296256, 524544, 524288, 1107296512, 256, 33554432, 1073741824, 34078720, 1107296512, 1074266368, 33554688, 1073741824, 1107820544, 34078976, 1074266368, 256, 33554432, 1107820544, 1107820800, 524544, 1107296256, 1107820800, 34078720, 0, 1074266112, 1107296256, 524544, 33554688, 1073742080, 524288, 0, 1074266112, 34078976, 1073742080};
    public static final int[] SBOX_6 = {536870928, 541065216, 16384, 541081616, 541065216, 16, 541081616, 4194304, 536887296, 4210704, 4194304, 536870928, 4194320, 536887296, 536870912, 16400, 0, 4194320, 536887312, 16384, 4210688, 536887312, 16, 541065232, 541065232, 0, 4210704, 541081600, 16400, 4210688, 541081600, 536870912, 536887296, 16, 541065232, 4210688, 541081616, 4194304, 16400, 536870928, 4194304, 536887296, 536870912, 16400, 536870928, 541081616, 4210688, 541065216, 4210704, 541081600, 0, 541065232, 16, 16384, 541065216, 4210704, 16384, 4194320, 536887312, 0, 541081600, 536870912, 4194320, 536887312};
    public static final int[] SBOX_1 = {2097152, 69206018, 67110914, 0, 2048, 67110914, 2099202, 69208064, 69208066, 2097152, 0, 67108866, 2, 67108864, 69206018, 2050, 67110912, 2099202, 2097154, 67110912, 67108866, 69206016, 69208064, 2097154, 69206016, 2048, 2050, 69208066, 2099200, 2, 67108864, 2099200, 67108864, 2099200, 2097152, 67110914, 67110914, 69206018, 69206018, 2, 2097154, 67108864, 67110912, 2097152, 69208064, 2050, 2099202, 69208064, 2050, 67108866, 69208066, 69206016, 2099200, 0, 2, 69208066, 0, 2099202, 69206016, 2048, 67108866, 67110912, 2048, 2097154};
    public static final int[] SBOX_5 = {268439616, 4096, 262144, 268701760, 268435456, 268439616, 64, 268435456, 262208, 268697600, 268701760, 266240, 268701696, 266304, 4096, 64, 268697600, 268435520, 268439552, 4160, 266240, 262208, 268697664, 268701696, 4160, 0, 0, 268697664, 268435520, 268439552, 266304, 262144, 266304, 262144, 268701696, 4096, 64, 268697664, 4096, 266304, 268439552, 64, 268435520, 268697600, 268697664, 268435456, 262144, 268439616, 0, 268701760, 262208, 268435520, 268697600, 268439552, 268439616, 0, 268701760, 266240, 266240, 4160, 4160, 262208, 268435456, 268701696};

    /**
     * The dialog and the DUP_HASH preference store positions in this array, so reordering or
     * inserting names changes which method a saved choice selects.
     */
    public static final java.lang.String[] HASH_NAMES = {"SHA-1", "QuickXor", "DropBoxHash", "TIME+SIZE", "SIZE", "MD5", "CRC-32", "CRC-64", "MD4", "SHA-256", "SHA-384", "SHA-512"};

    /**
     * Little-endian: bytes 01 02 03 give 0x030201; three bytes from offset must be present.
     */
    public static int readUInt24(int offset, byte[] data) {
        return (0xff & data[offset]) | ((0xff & data[offset+1]) << 8) | ((0xff & data[offset+2]) << 16);
    }

    /**
     * Little-endian and unsigned: the top byte is sign-extended into the int, and the final &
     * 0xffffffffL removes that, so FF FF FF FF gives 4294967295.
     */
    public static long readUInt32(int offset, byte[] data) {
        return ((((0xff & data[offset]) | ((0xff & data[offset+1]) << 8)) | ((0xff & data[offset+2]) << 16)) | (data[offset+3] << 24)) & 0xffffffffL;
    }

    /**
     * Reads the dialog's current values and posts a DuplicateSearchRunnable to the main handler 30
     * ms later; check boxes count only when visible and checked.
     */
    public static void startDuplicateSearch(MiCombo mediaSpinner, AtomicInteger hashSpinner,
                                            MiEditText minSizeEdit, MiCombo minSizeUnit,
                                            MiEditText maxSizeEdit, MiCombo maxSizeUnit,
                                            MiEditText regexEdit, CheckBox sameExtensionBox, boolean isUrl,
                                            CheckBox ignoreNoSearchBox, CheckBox ignoreMetaBox,
                                            CheckBox forceHashBox, java.lang.String baseDir,
                                            ArrayList selectedFiles, ShowMessageCallback onCompleteCallback,
                                            boolean isVideoDupe) {
        // The selected type entry carries its media flag as a Long in data[0], set when the dialog
        // built the list.
        long selectedType = (Long) ((ListEntry) mediaSpinner.getSelectedItem()).data[0];
        java.lang.String checksumMethod = HASH_NAMES[hashSpinner.get()];
        long minSizeBytes = SearchDialog.parseSize(minSizeEdit, minSizeUnit);
        long maxSizeBytes = SearchDialog.parseSize(maxSizeEdit, maxSizeUnit);
        java.lang.String filterText = regexEdit.getText().toString();
        boolean sameExtension = sameExtensionBox.isChecked();
        // isUrl is tested first because that box is null for URLs; the && short-circuit keeps it
        // from being dereferenced.
        boolean ignoreNoSearch = !isUrl && (ignoreNoSearchBox.getVisibility() == 0) && ignoreNoSearchBox.isChecked();
        boolean ignoreMeta = ignoreMetaBox.getVisibility() == 0 && ignoreMetaBox.isChecked();
        boolean forceHash = forceHashBox.getVisibility() == 0 && forceHashBox.isChecked();

        AppUtils4.mainHandler().postDelayed(
                new DuplicateSearchRunnable(baseDir, selectedFiles, forceHash, selectedType, checksumMethod, minSizeBytes, maxSizeBytes, filterText, sameExtension, ignoreNoSearch, ignoreMeta, onCompleteCallback, isVideoDupe),
                30L);
    }

}

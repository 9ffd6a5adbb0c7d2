/*
 * Connects to an SMB server and turns paths seen in directory data, including symbolic links,
 * mount points and shortcut files, into URLs under this server's base path. negotiate must run
 * first, after credentials is set: it opens the connection and session, then resetCaches opens the
 * root connection that getShare uses to reach shares. entryCache and shares are emptied whenever a
 * new root connection is opened or the resolver disconnects; callers fill shares with FileEntry2
 * entries that resolvePath matches path segments against. getFileAttributes queries one path and
 * calls resolveLink, which feeds link targets back through resolvePath.
 */
package libs;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SmbFileResolver {

    /** Per thread: the directory parse buffers that listings reuse, and their nesting depth. */
    public static final ThreadLocal sharedConfigHolder = ThreadLocal.withInitial(PendingQueue::new);
    public static final HashSet sessionSet = new HashSet();

    /**
     * Maps a share path to its opened SmbTree; every access locks the map itself, since getShare
     * and the reset paths can run on different threads.
     */
    public final HashMap entryCache;
    public int headerSize;
    public Context3 session;
    public final String basePath;
    public ChannelHandle rootDirectory;
    public String serverName;
    public SmbConnection connection;
    public String alternateName;
    /**
     * Known shares as FileEntry2 entries; only their names are read, case-insensitively for
     * relative paths and exactly for full paths.
     */
    public final CopyOnWriteArraySet shares;
    public CipherSpec credentials;
    public final boolean reportErrors;
    public int timeoutSeconds;

    public SmbFileResolver(String basePath, boolean reportErrors) {
        this.entryCache = new HashMap();
        this.timeoutSeconds = 60;
        this.shares = new CopyOnWriteArraySet();
        this.basePath = basePath;
        this.reportErrors = reportErrors;
    }

    /**
     * Returns a readable name for the negotiated dialect, or null when an argument check or an
     * interruption throws. A dialect string outside the five listed falls back to every supported
     * dialect. The timeout, in seconds, is used for reads, writes and the session.
     */
    public final String negotiate(String address, int port, boolean requireSigned, int timeout, String dialect, int bufferSize, boolean connected) {
        List dialects = null;
        if (!StringUtils2.isEmpty(dialect)) {
            switch (dialect) {
                case "2.0.2":
                    dialects = Collections.singletonList(Dialect.SMB_2_0_2);
                    break;
                case "2.1":
                    dialects = Collections.singletonList(Dialect.SMB_2_1);
                    break;
                case "3.0":
                    dialects = Collections.singletonList(Dialect.SMB_3_0);
                    break;
                case "3.0.2":
                    dialects = Collections.singletonList(Dialect.SMB_3_0_2);
                    break;
                case "3.1.1":
                    dialects = Collections.singletonList(Dialect.SMB_3_1_1);
                    break;
                default:
                    break;
            }
        }

        if (dialects == null) {
            dialects = SmbServerConnection.SUPPORTED_DIALECTS;
        }

        ServerConfig params = new ServerConfig();
        params.readTimeoutMs = TimeUnit.SECONDS.toMillis(timeout);
        params.writeTimeoutMs = TimeUnit.SECONDS.toMillis(timeout);
        params.sessionTimeoutMs = TimeUnit.SECONDS.toMillis(timeout);
        params.dialects = dialects;
        if (bufferSize <= 0) {
            ErrorThrower.throwIllegalArgumentMessage("Transact buffer size must be greater than zero");
            return null;
        }

        params.bufferSize = bufferSize;
        // Signing is enabled whenever the password is non-empty, so credentials must hold a char[]
        // password before this call.
        params.signingEnabled = ((char[]) this.credentials.password).length > 0;
        params.encryptShares = connected;
        params.ciphers = new AeadCipherSuite[]{AeadCipherSuite.AES_128_GCM, AeadCipherSuite.AES_128_CCM};
        // connected both enables share encryption and picks which TypedHelper padding setting is
        // used.
        params.cipherPadding = !connected ? new TypedHelper((byte) 24, false) : new TypedHelper((byte) 5, false);
        params.preferSigning = requireSigned;
        ServerConfig config = params;
        // Closes any earlier connection first, so one resolver never holds two live connections.
        if (this.connection != null) {
            IoUtils.closeQuietly(this.connection);
        }

        this.connection = new SmbConnection(config);
        Thread currentThread = Thread.currentThread();
        int networkRetries = 0;
        // Only refused or unreachable hosts are retried, up to 3 times with 500 ms pauses, so at
        // most 4 attempts are made; any other error is rethrown at once. An interrupt seen after a
        // failure stops the loop.
        while (true) {
            try {
                this.session = this.connection.open(port, address);
                break;
            } catch (Exception error) {
                if (ThreadUtils.isInterrupted(currentThread)) {
                    LongReducer.throwInterrupted();
                    return null;
                }
                String message = StringUtils2.describeMessage(error).toLowerCase(Locale.ENGLISH);
                if (networkRetries >= 3 || !message.contains("no route to host") && !message.contains("host unreachable") && !message.contains("connection refused")) {
                    throw error;
                }
                networkRetries++;
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException interrupted) {
                    // an interrupted pause ends the loop, keeping the thread's interrupt flag
                    currentThread.interrupt();
                    LongReducer.throwInterrupted();
                    return null;
                }
            }
        }

        try {
            this.resetCaches();
        } catch (Exception error) {
            // When opening the root fails with a message containing that status text, the whole
            // negotiation is repeated once with a 4096-byte buffer. The bufferSize != 4096 test
            // stops a second retry from looping.
            if (bufferSize != 4096 && ("" + error).toLowerCase(Locale.ENGLISH).contains("c000000d")) {
                return this.negotiate(address, port, requireSigned, timeout, dialect, 4096, connected);
            }

            throw error;
        }

        Dialect sessionDialect = this.session.protocol.dialect;
        // Dialects whose value is 785 or more get a 60 s timeout and a header size of 88; older
        // ones get 37 s and 104.
        if (sessionDialect.value >= 785) {
            this.timeoutSeconds = 60;
            this.headerSize = 88;
        } else {
            this.timeoutSeconds = 37;
            this.headerSize = 104;
        }

        String dialectName;
        // Maps the dialect's enum position to a label; position 0 and any position above 6 give
        // "Unknown".
        switch (sessionDialect.ordinal()) {
            case 1:
                dialectName = "2.0.2";
                break;
            case 2:
                dialectName = "2.1";
                break;
            case 3:
                dialectName = "2.x.x";
                break;
            case 4:
                dialectName = "3.0";
                break;
            case 5:
                dialectName = "3.0.2";
                break;
            case 6:
                dialectName = "3.1.1";
                break;
            default:
                dialectName = "Unknown";
        }

        return dialectName;
    }

    /**
     * Opens a new root connection from session and credentials only when there is none or it
     * reports itself disconnected. Only then are the share and tree caches emptied, since entries
     * from an earlier connection would be stale. session must be non-null.
     */
    public final void resetCaches() {
        if (this.rootDirectory != null && this.rootDirectory.isConnected()) {
            return;
        }

        this.rootDirectory = this.session.open(this.credentials);
        synchronized (this.entryCache) {
            this.entryCache.clear();
        }
        synchronized (this.shares) {
            this.shares.clear();
        }
    }

    public final String resolvePath(String inputPath, String parentPath) {
        if (StringUtils2.isEmpty(inputPath)) {
            return null;
        }

        String fixedPath = inputPath.replace('\\', '/');
        // A path counts as full when it starts with "/" or "//", begins with a drive letter and
        // ":", or starts with "UNC/" in any case. For example "C:/x" and "unc/srv/s" are full,
        // while "docs/a" is not.
        boolean isFullPath = fixedPath.startsWith("/") || fixedPath.startsWith("//") || fixedPath.length() >= 2
                && fixedPath.charAt(1) == ':' && Character.isLetter(fixedPath.charAt(0))
                || fixedPath.regionMatches(true, 0, "UNC/", 0, "UNC/".length());
        boolean isShareRelative = false;
        CopyOnWriteArraySet sharesSnapshot = this.shares;
        if (!isFullPath) {
            String rootFolderName;
            int firstSlashIndex = fixedPath.indexOf('/');
            if (firstSlashIndex > 0) {
                rootFolderName = fixedPath.substring(0, firstSlashIndex);
            } else {
                rootFolderName = fixedPath;
            }

            // A relative path whose first segment ends in "$" or matches a known share name is
            // treated as share-relative. For example "docs/a.txt" with a share "docs" becomes
            // "/docs/a.txt".
            isShareRelative = rootFolderName.endsWith("$");
            if (!isShareRelative && !sharesSnapshot.isEmpty()) {
                for (Object obj : sharesSnapshot) {
                    if (((FileEntry2) obj).getName().equalsIgnoreCase(rootFolderName)) {
                        isShareRelative = true;
                        break;
                    }
                }
            }

            if (isShareRelative) {
                fixedPath = "/" + fixedPath;
                isFullPath = true;
            }
        }

        if (!isFullPath) {
            return StringUtils2.joinPath(parentPath, fixedPath);
        }

        // "UNC/srv/share/x" is rewritten to "//srv/share/x" so the server branch below handles
        // both forms.
        if (fixedPath.regionMatches(true, 0, "UNC/", 0, "UNC/".length())) {
            fixedPath = "//" + fixedPath.substring("UNC/".length());
        }

        if (fixedPath.startsWith("//")) {
            int pathSeparator = fixedPath.indexOf('/', 2);
            String targetServer;
            if (pathSeparator > 0) {
                targetServer = fixedPath.substring(2, pathSeparator);
            } else {
                targetServer = fixedPath.substring(2);
            }

            if (targetServer.equalsIgnoreCase(this.serverName) || targetServer.equalsIgnoreCase(this.alternateName)) {
                if (pathSeparator <= 0) {
                    return this.getBaseUrl();
                } else {
                    fixedPath = fixedPath.substring(pathSeparator);
                }
            } else {
                return "smb://" + fixedPath.substring(2);
            }
        }

        // Drive paths map to admin shares: "C:/Users/x" becomes "/C$/Users/x", "C:" becomes
        // "/C$/", and "/D:/a" becomes "/D$/a". Extra leading slashes after the drive are dropped.
        if (fixedPath.length() >= 2 && fixedPath.charAt(1) == ':') {
            String shareName = "/" + fixedPath.charAt(0) + "$/";
            String restPath = fixedPath.length() <= 2 ? "" : fixedPath.substring(3).replaceAll("^/+", "");
            fixedPath = shareName + restPath;
        } else if (fixedPath.length() >= 3 && fixedPath.startsWith("/") && fixedPath.charAt(2) == ':') {
            String shareName = "/" + fixedPath.charAt(1) + "$/";
            String restPath = fixedPath.length() <= 3 ? "" : fixedPath.substring(4).replaceAll("^/+", "");
            fixedPath = shareName + restPath;
        }

        String baseUrl = this.getBaseUrl();
        // With known shares, a path that starts with a share is used as is. Otherwise the share
        // appearing earliest anywhere in the path starts the result. For example "/mnt/data/docs"
        // with share "data" matches at index 4 and yields base URL plus "data/docs".
        if (!sharesSnapshot.isEmpty()) {
            boolean isAlreadyVerifiedUrl = false;
            Iterator shareIterator = sharesSnapshot.iterator();

            while (shareIterator.hasNext()) {
                FileEntry2 shareEntry = (FileEntry2) shareIterator.next();
                String shareName = shareEntry.getName();
                if (fixedPath.equals("/" + shareName) || fixedPath.startsWith("/" + shareName + "/")) {
                    isAlreadyVerifiedUrl = true;
                    break;
                }
            }

            if (isAlreadyVerifiedUrl) {
                return StringUtils2.joinPath(baseUrl, fixedPath.substring(1));
            }

            int earliestShareIndex = -1;
            Iterator shareCollision = sharesSnapshot.iterator();

            while (shareCollision.hasNext()) {
                FileEntry2 shareEntry = (FileEntry2) shareCollision.next();
                String shareName = shareEntry.getName();
                int shareFolderIndex = fixedPath.indexOf("/" + shareName + "/");
                if (shareFolderIndex == -1 && fixedPath.endsWith("/" + shareName)) {
                    shareFolderIndex = fixedPath.length() - shareName.length() - 1;
                }

                if (shareFolderIndex != -1 && (earliestShareIndex == -1 || shareFolderIndex < earliestShareIndex)) {
                    earliestShareIndex = shareFolderIndex;
                }
            }

            if (earliestShareIndex != -1) {
                return StringUtils2.joinPath(baseUrl, fixedPath.substring(earliestShareIndex + 1));
            }
        }

        // With no share match, the path minus its leading slash is joined to the base URL.
        return StringUtils2.joinPath(baseUrl, fixedPath.substring(1));
    }

    /**
     * Returns the cached tree for a share unless its expired flag is set. Otherwise it connects
     * through rootDirectory and caches the result, so resetCaches must have opened the root. A
     * result that is not an SmbTree throws an IO error with the message "access_denied".
     */
    public final SmbTree getShare(String sharePath) {
        synchronized (this.entryCache) {
            SmbTree cachedShare = (SmbTree) this.entryCache.get(sharePath);
            if (cachedShare != null && !cachedShare.expired.get()) {
                return cachedShare;
            }
        }

        ConnectionBase connection = this.rootDirectory.open(sharePath);
        if (connection instanceof SmbTree) {
            SmbTree smbTree = (SmbTree) connection;
            synchronized (this.entryCache) {
                this.entryCache.put(sharePath, smbTree);
            }
            return smbTree;
        }

        ErrorThrower.throwIoMessage("access_denied");
        return null;
    }

    /**
     * Returns ten values: the directory flag (a shortcut may replace it), null, the modified time
     * in Unix ms, the size, the read-only and hidden attributes, false, the link target URL or
     * null, false, and whether a link target was found. Not-found, bad-network-name and
     * delete-pending statuses give null; any other failure is logged and rethrown.
     */
    public final Object[] getFileAttributes(SmbTree tree, String fullPath, String shareName) {
        try {
            AtomicBoolean isReadOnly = new AtomicBoolean();
            AtomicBoolean isReparseMount = new AtomicBoolean();
            // Opens with FILE_OPEN_REPARSE_POINT so links are queried themselves rather than their
            // targets.
            FileQueryBase handle = tree.query(fullPath, EnumSet.of(AccessMask.FILE_READ_ATTRIBUTES), null, FileShareFlag.allValues, 2, EnumSet.of(CreateOption.FILE_OPEN_REPARSE_POINT));

            Object[] attributes;
            try {
                QueryResult queryResult = QueryResult.query(handle);
                long fileSize = queryResult.standardInfo.size;
                FileBasicInfo fileInfo = queryResult.basicInfo;
                long fileAttributes = fileInfo.fileAttributes;
                // The flag starts as the directory bit. resolveLink may overwrite it with a
                // shortcut's own directory bit, so the result describes what the link points at.
                isReadOnly.set(queryResult.standardInfo.directory);
                String linkTarget = this.resolveLink(tree, fullPath, fileAttributes, fileSize, isReadOnly, isReparseMount, 0L, null, StringUtils2.getParentPath(shareName));
                boolean readOnly = isReadOnly.get();
                // Windows file time (100 ns ticks since 1601) to Unix milliseconds
                long modifiedTime = (fileInfo.lastWriteTime.ticks - 116444736000000000L) / 10000L;

                // Time example: 116444736000000000 ticks is the Unix epoch, giving 0; each 10000
                // further ticks adds 1 ms.
                attributes = new Object[]{readOnly, null, modifiedTime, fileSize,
                        ColorMath.hasFlag(fileAttributes, FileAttribute.FILE_ATTRIBUTE_READONLY),
                        ColorMath.hasFlag(fileAttributes, FileAttribute.FILE_ATTRIBUTE_HIDDEN),
                        Boolean.FALSE, linkTarget, Boolean.FALSE, isReparseMount.get()};
            } catch (Throwable failure) {
                try {
                    handle.close();
                } catch (Throwable closeError) {
                    try {
                        Throwable.class.getDeclaredMethod("addSuppressed", Throwable.class).invoke(failure, closeError);
                    } catch (Exception ignored) {
                        // addSuppressed is not available on every runtime
                    }
                }

                throw failure;
            }

            handle.close();
            return attributes;
        } catch (Exception error) {
            boolean isNtStatusException = error instanceof NtStatusException;
            if (isNtStatusException) {
                long ntStatusCode = ((NtStatusException) error).ntStatus;
                if (NtStatus.fromValue(ntStatusCode) == NtStatus.STATUS_OBJECT_NAME_NOT_FOUND || NtStatus.fromValue(ntStatusCode) == NtStatus.STATUS_BAD_NETWORK_NAME || NtStatus.fromValue(ntStatusCode) == NtStatus.STATUS_DELETE_PENDING) {
                    return null;
                }
            }

            // Access denied is tolerated only for paths ending in ".foldericon"; for any other
            // path it is logged and rethrown.
            if (fullPath.endsWith(".foldericon") && isNtStatusException) {
                long ntStatusCode = ((NtStatusException) error).ntStatus;
                if (NtStatus.fromValue(ntStatusCode) == NtStatus.STATUS_ACCESS_DENIED) {
                    return null;
                }
            }

            StringBuilder statusLog = new StringBuilder("Check >>> ");
            statusLog.append(isNtStatusException ? "" + NtStatus.fromValue(((NtStatusException) error).ntStatus) : "");
            statusLog.append(" : ");
            statusLog.append(error);
            AppLogger.errorTagged("SmbClient", statusLog.toString());
            // sneakyThrow rethrows the original exception, checked or not, without wrapping it.
            throw sneakyThrow(error);
        }
    }

    public final String[] splitSharePath(String fullPath) {
        String relativePath = fullPath.substring(this.basePath.length());
        if (StringUtils2.isEmpty(relativePath)) {
            return null;
        }

        int firstSeparatorIndex = relativePath.indexOf("/", 1);
        String shareName;
        String subPath;
        if (firstSeparatorIndex > 0) {
            shareName = relativePath.substring(1, firstSeparatorIndex).replace('/', '\\');
            subPath = relativePath.substring(firstSeparatorIndex + 1).replace('/', '\\');
        } else {
            shareName = relativePath.substring(1).replace('/', '\\');
            subPath = null;
        }

        return new String[]{shareName, subPath};
    }

    public final String getBaseUrl() {
        String urlTemplate = this.basePath;
        int protocolSeparator = urlTemplate.indexOf("://");
        if (protocolSeparator < 0) {
            return urlTemplate;
        }

        int hostStartIndex = protocolSeparator + 3;
        int firstSlashIndex = urlTemplate.indexOf("/", hostStartIndex);
        if (firstSlashIndex < 0) {
            return StringBuilders.withSuffix(urlTemplate, "/");
        }

        int pathStartIndex = firstSlashIndex + 1;
        String baseUrl = urlTemplate.substring(0, pathStartIndex);
        int secondSlashIndex = urlTemplate.indexOf("/", pathStartIndex);
        if (secondSlashIndex > 0) {
            String pathPart = urlTemplate.substring(pathStartIndex, secondSlashIndex);
            if (pathPart.matches("\\d+")) {
                return StringUtils.joinWith(baseUrl, pathPart, "/");
            }
        } else if (pathStartIndex < urlTemplate.length()) {
            String pathPart = urlTemplate.substring(pathStartIndex);
            if (pathPart.matches("\\d+")) {
                return StringUtils.joinWith(baseUrl, pathPart, "/");
            }
        }

        return baseUrl;
    }

    public final void disconnect() {
        if (this.connection == null) {
            return;
        }

        synchronized (this.entryCache) {
            this.entryCache.clear();
        }

        synchronized (this.shares) {
            this.shares.clear();
        }

        IoUtils.closeQuietly(this.connection);
        IoUtils.closeQuietly(this.session);
        this.session = null;
    }

    /**
     * Returns the URL of a link's target or null. Reparse points are read with an IOCTL. Other
     * files are tried as shortcuts within size limits. When a target is found, hasReparseIoctl is
     * set. depth, if given, is shared across calls and stops after 100 non-reparse calls.
     */
    public final String resolveLink(SmbTree tree, String path, long fileAttributes, long fileSize, AtomicBoolean defaultReadOnly, AtomicBoolean hasReparseIoctl, long resolveAllChains, int[] depth, String rootForAbsolute) {
        if (ColorMath.hasFlag(fileAttributes, FileAttribute.FILE_ATTRIBUTE_REPARSE_POINT)) {
            if (ColorMath.hasFlag(fileAttributes, FileAttribute.FILE_ATTRIBUTE_OFFLINE)) {
                return null;
            }

            // A non-zero resolveAllChains without its 536870912 bit set skips reparse points.
            if (resolveAllChains != 0L && (resolveAllChains & 536870912L) == 0L) {
                return null;
            }

            String finalTarget = null;
            try {
                FileQueryBase smbFile = tree.query(path, EnumSet.of(AccessMask.FILE_READ_ATTRIBUTES), null, FileShareFlag.allValues, 2, EnumSet.of(CreateOption.FILE_OPEN_REPARSE_POINT));
                String finalTarget2 = null;
                try {
                    ConnectionBase tree2 = smbFile.connection;
                    KdfParams openFile = smbFile.fileId;
                    // 589992 is FSCTL_GET_REPARSE_POINT
                    HeaderParser code = (HeaderParser) ConnectionBase.awaitResult(
                            tree2.insert(openFile, 589992L, new ByteSegmentInput(0L, null, 0, 0)), "IOCTL", openFile,
                            StringTransform.DEFAULT, tree2.timeoutMillis);
                    byte[] symbolicLinkReparseData = code.data;
                    // Reads the tag at offset 0, then the substitute name's byte offset and byte
                    // length at offsets 8 and 10. The name runs from the path buffer plus that
                    // offset. It is cut at the first 2-byte zero that starts on an even distance,
                    // or at the stated length. A buffer too short for the name yields no target.
                    if (symbolicLinkReparseData != null && symbolicLinkReparseData.length >= 16) {
                        ByteBuffer byteBuffer = ByteBuffer.wrap(symbolicLinkReparseData).order(ByteOrder.LITTLE_ENDIAN);
                        long reparseTag = byteBuffer.getInt(0) & 0xffffffffL;
                        // symbolic links (0xA000000C) carry an extra flags field before the path buffer;
                        // mount points (0xA0000003) do not
                        int pathBufferOffset = reparseTag == 2684354572L ? 20 : 16;
                        if (reparseTag == 2684354572L || reparseTag == 2684354563L) {
                            int substituteNameOffset = byteBuffer.getShort(8) & 0xffff;
                            int substituteNameLength = byteBuffer.getShort(10) & 0xffff;
                            int nameStart = pathBufferOffset + substituteNameOffset;
                            if (symbolicLinkReparseData.length >= nameStart + substituteNameLength) {
                                int terminatorIndex;
                                for (terminatorIndex = 0; terminatorIndex < substituteNameLength; terminatorIndex += 2) {
                                    if (symbolicLinkReparseData[nameStart + terminatorIndex] == 0
                                            && symbolicLinkReparseData[nameStart + terminatorIndex + 1] == 0) {
                                        break;
                                    }
                                }

                                String targetPath = new String(symbolicLinkReparseData, nameStart, terminatorIndex, Charsets2.UTF_16LE);
                                // NT prefixes are stripped: "\\??\\UNC\\srv\\s" becomes
                                // "\\\\srv\\s", and "\\??\\C:\\x" becomes "C:\\x". resolvePath
                                // then maps either form.
                                if (targetPath.startsWith("\\??\\UNC\\")) {
                                    targetPath = "\\\\" + targetPath.substring(8);
                                } else if (targetPath.startsWith("\\??\\")) {
                                    targetPath = targetPath.substring(4);
                                }

                                finalTarget2 = targetPath;
                            }
                        }
                    }
                } catch (Throwable failure) {
                    try {
                        smbFile.close();
                    } catch (Throwable closeError) {
                        try {
                            Throwable.class.getDeclaredMethod("addSuppressed", Throwable.class).invoke(failure, closeError);
                        } catch (Exception ignored) {
                            // addSuppressed is not available on every runtime
                        }
                    }
                    throw failure;
                }
                smbFile.close();
                finalTarget = finalTarget2;
            } catch (Throwable th) {
                AppLogger.errorTagged("SmbClient", "readLink error: " + StringUtils2.describeMessage(th));
            }

            // Reading errors were only logged, so an unreadable reparse point and one with an
            // empty target both end in null here.
            if (!StringUtils2.isEmpty(finalTarget)) {
                hasReparseIoctl.set(true);

                try {
                    return this.resolvePath(finalTarget, rootForAbsolute);
                } catch (Throwable th) {
                    AppLogger.errorTagged("SmbClient", "resolveTarget fixLink error: " + StringUtils2.describeMessage(th));
                    return null;
                }
            }

            return null;
        }

        // The depth counter runs before the .lnk check, so non-reparse calls count toward the
        // limit even when no file is opened.
        if (depth != null) {
            if (depth[0]++ >= 100) {
                return null;
            }
        }

        // Only ".lnk" files of 76 to 2048 bytes are read whole. Files under 100 bytes, a header
        // whose first 32-bit value is not 76, or any out-of-range offset fail as parse errors.
        // Those errors are caught below and give null.
        if (path.toLowerCase(Locale.ENGLISH).endsWith(".lnk")) {
            if (fileSize < 76L || fileSize > 2048L) {
                return null;
            }

            try {
                SmbOpenFile jfile = tree.openFile(path, EnumSet.of(AccessMask.GENERIC_READ), null, FileShareFlag.allValues, 2, null);

                try {
                    byte[] buff = new byte[(int) fileSize];
                    jfile.read(buff);

                    boolean isDirectory;
                    String childPath;
                    try {
                        if (buff.length < 100) {
                            throw new ParseException("Small size!", 0);
                        }

                        if (buff.length < 32) {
                            throw new ParseException("Invalid shortcut; magic is missing", 0);
                        }

                        if ((DeviceInfo.readShort(2, buff) << 16 | DeviceInfo.readShort(0, buff)) != 76) {
                            throw new ParseException("Invalid shortcut; magic is missing", 0);
                        }

                        // Bit 4 of byte 24 gives the directory flag. When bit 0 of the flags byte
                        // at 20 is set, a block whose 16-bit length sits at offset 76 is skipped,
                        // plus 2 bytes.
                        byte flags = buff[20];
                        isDirectory = (buff[24] & 16) > 0;
                        int pos = 0;
                        if ((flags & 1) > 0) {
                            pos += DeviceInfo.readShort(76, buff) + 2;
                        }

                        int startPos = pos + 76;
                        // Bit 1 of the byte 8 past the block start chooses a network target over a
                        // local one. Local targets join a base string and the suffix directly;
                        // network targets join a share string and the suffix with a backslash.
                        // Offsets are single signed bytes added to the block start.
                        boolean isLocal = (buff[startPos + 8] & 2) == 0;
                        String pathSuffix = DeviceInfo.readString(startPos + buff[startPos + 24], buff);
                        if (isLocal) {
                            childPath = DeviceInfo.readString(startPos + buff[startPos + 16], buff).concat(pathSuffix);
                        } else {
                            int networkOff = startPos + buff[startPos + 20];
                            childPath = DeviceInfo.readString(networkOff + buff[networkOff + 8], buff) + "\\" + pathSuffix;
                        }
                    } catch (ArrayIndexOutOfBoundsException outOfBounds) {
                        throw new ParseException("Could not be parsed, probably not a valid WindowsShortcut", 0);
                    }

                    defaultReadOnly.set(isDirectory);
                    // Backslashes become slashes and the first ":/" becomes "$/", so "C:\\a\\b"
                    // turns into "C$/a/b". resolvePath then reads that as share-relative when C$
                    // ends in "$".
                    childPath = childPath.replace("\\", "/").replaceFirst("\\:\\/", "\\$/");
                    if (StringUtils2.isEmpty(childPath)) {
                        return null;
                    }

                    String linkPath = this.resolvePath(childPath, rootForAbsolute);
                    hasReparseIoctl.set(true);
                    return linkPath;
                } finally {
                    jfile.close();
                }
            } catch (Exception ignored) {
                // an unreadable or malformed shortcut has no target
            }
            return null;
        } else {
            // Files not ending in ".lnk" are parsed as links only when 600 to 1024 bytes long,
            // read into a 1024-byte buffer.
            if (fileSize < 600L || fileSize > 1024L) {
                return null;
            }

            try {
                SmbOpenFile jfile = tree.openFile(path, EnumSet.of(AccessMask.GENERIC_READ), null, FileShareFlag.allValues, 2, null);

                try {
                    byte[] bytes = new byte[1024];
                    jfile.read(bytes);
                    ShellLink link = new ShellLink(bytes);
                    defaultReadOnly.set(link.directory);
                    String targetPath = link.target;

                    if (StringUtils2.isEmpty(targetPath)) {
                        return null;
                    }

                    targetPath = targetPath.replace("\\", "/");
                    // A "//server/share/x" target keeps only "/share/x", dropping the server. A
                    // target with no slash after the server, or nothing after it, is left whole.
                    if (targetPath.startsWith("//")) {
                        int slash = targetPath.indexOf(47, 2);
                        if (targetPath.length() > slash + 1) {
                            targetPath = targetPath.substring(slash);
                        }
                    }

                    if (!targetPath.startsWith("/")) {
                        targetPath = "/" + targetPath;
                    }

                    if (StringUtils2.isEmpty(targetPath)) {
                        return null;
                    }

                    return this.resolvePath(targetPath, rootForAbsolute);
                } finally {
                    jfile.close();
                }
            } catch (Throwable ignored) {
                // an unreadable link file has no target
            }
            return null;
        }
    }

    /**
     * Casting to the type variable T is unchecked, so a checked exception passes through without a
     * throws clause. The RuntimeException return type lets callers write "throw sneakyThrow(e)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Lists an SMB2 directory by sending QUERY_DIRECTORY requests and turning each reply into entry
 * records for a visitor, stopping at the first record it accepts. queryDirectory drives the loop:
 * it sends a request and checks the reply status. It then grows the reusable buffers taken from
 * the context and lets parseEntries unpack the raw reply into six longs per entry plus a block of
 * encoded names. Each kept entry passes through the resolver's resolveLink before the matcher sees
 * it. iterator hands the listing to DirectoryEntryIterator, and toString reports the file id and
 * session key.
 */
package libs;


import java.nio.charset.Charset;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DirectoryListing extends FileQueryBase implements Iterable {
    public DirectoryListing(KdfParams fileId, ConnectionBase share, SessionKey2 sessionKey) {
        super(fileId, share, sessionKey);
    }

    @Override
    public final Iterator iterator() {
        return new DirectoryEntryIterator(this);
    }
    
    /**
     * Keeps requesting until one of these happens: the server reports the end of the listing, the
     * thread is interrupted, parsing fails, building an entry throws, or matcher accepts an entry.
     * Only an accepted entry is stored, in context.result[0]. startIndex is sent unchanged on
     * every request.
     */
    public final void queryDirectory(DirectoryQueryContext context, final int startIndex) {
        // Only the first request restarts the scan; the end of the loop body clears the flags so
        // later requests continue the same enumeration.
        EnumSet<Smb2QueryDirFlags> flags = EnumSet.of(Smb2QueryDirFlags.SMB2_RESTART_SCANS);

        for (;;) {
            final ConnectionBase connection = (ConnectionBase) this.connection;
            final KdfParams fileId = this.fileId;
            final ByteArrayBlock res = (ByteArrayBlock) connection
                    .executeChecked(
                            new Smb2QueryDirectoryRequest(connection.codec, connection.sessionId,
                                    connection.connectionId, fileId, startIndex, flags,
                                    connection.maxInputSize),
                            "Query directory", fileId, ConnectionBase.TYPE_ELEVEN,
                            connection.timeoutMillis);
            final long status = ((PacketHeader) res.getHeader()).status;
            // STATUS_NO_MORE_FILES or STATUS_NO_SUCH_FILE
            if (status == 2147483654L || status == 3221225487L) {
                return;
            }

            byte[] data = res.data;
            SmbFileResolver resolver = context.client;
            Thread thread = context.thread;
            PendingQueue buffers = context.buffers;
            int bufferIndex = context.bufferIndex;
            String parentPath = context.parentPath;
            SmbTree targetShare = context.share;
            int[] counters = context.counters;
            String rootPath = context.rootPath;
            ShareVisitor matcher = context.matcher;
            Object[][] result = context.result;
            if (!ThreadUtils.isInterrupted(thread)) {
                final java.util.List fhList = buffers.entries;
                java.util.List fkList = buffers.pending;
                // Buffers are kept per bufferIndex in the shared queue and reused across calls; a
                // slot is created or replaced only when it is missing or too small for this reply.
                long[] fh = (fhList.size() > bufferIndex ? (long[]) fhList.get(bufferIndex) : null);
                byte[] fk = (fkList.size() > bufferIndex ? (byte[]) fkList.get(bufferIndex) : null);

                // If either buffer is too small, parseEntries stops early instead of overflowing,
                // so these sizes bound how many entries one reply can yield.
                if (fh == null || fh.length < data.length) {
                    fh = new long[data.length];
                    if (fhList.size() > bufferIndex) {
                        fhList.set(bufferIndex, fh);
                    } else {
                        fhList.add(fh);
                    }
                }

                // Names are re-encoded from the reply's UTF-16LE into the name charset, and twice
                // the reply length leaves room for characters that take more bytes after
                // re-encoding.
                if (fk == null || fk.length < data.length * 2) {
                    fk = new byte[data.length * 2];
                    if (fkList.size() > bufferIndex) {
                        fkList.set(bufferIndex, fk);
                    } else {
                        fkList.add(fk);
                    }
                }

                int count;
                try {
                    // A parse failure is logged and ends the whole query, with no entry stored.
                    count = parseEntries(data, resolver.headerSize, fh, fk);
                } catch (Throwable e) {
                    AppLogger.errorFormat("SmbClient", "PARSE", StringUtils.describe(e));
                    return;
                }

                // These flags carry values into and out of resolveLink: they are reset for each
                // entry, and whatever resolveLink leaves in them becomes the entry's directory and
                // redirected values.
                AtomicBoolean dirVar = new AtomicBoolean();
                AtomicBoolean redirStorage = new AtomicBoolean();
                int i = 0;
                // each parsed entry occupies six values in fh
                while (i < count) {
                    int base = i * 6;
                    try {
                        // Slots follow the layout written by parseEntries; the second and third
                        // slots become entry indexes 2 and 3, and the third also goes to
                        // resolveLink.
                        long attributes = fh[base];
                        final long eof = fh[base + 1];
                        final long alloc = fh[base + 2];
                        int nameOffset = (int) fh[base + 3];
                        final int len = (int) fh[base + 4];
                        long record = fh[base + 5];
                        Charset charset = Charsets2.NAME_CHARSET;
                        String name = new String(fk, nameOffset, len, charset);
                        // Empty names and the . and .. entries are skipped; system entries are
                        // kept only when resolver.reportErrors is set.
                        if (!name.isEmpty() && !".".equals(name) && !"..".equals(name)) {
                            boolean system = ColorMath.hasFlag(attributes, FileAttribute.FILE_ATTRIBUTE_SYSTEM);
                            if (!system || resolver.reportErrors) {
                                boolean directory = ColorMath.hasFlag(attributes, FileAttribute.FILE_ATTRIBUTE_DIRECTORY);
                                StringBuilder builder = new StringBuilder();
                                // A null parentPath leaves the bare name; otherwise a backslash
                                // joins them, e.g. parent a\b and name c give a\b\c.
                                String prefix = parentPath == null ? "" : parentPath + "\\";
                                String path = builder.append(prefix).append(name).toString();
                                dirVar.set(directory);
                                redirStorage.set(false);
                                String link = resolver.resolveLink(targetShare, path, attributes, alloc, dirVar, redirStorage, record, counters, rootPath);
                                Boolean isDir = dirVar.get();
                                Long size = eof;
                                Long allocated = alloc;
                                Boolean readOnly = ColorMath.hasFlag(attributes, FileAttribute.FILE_ATTRIBUTE_READONLY);
                                Boolean hidden = ColorMath.hasFlag(attributes, FileAttribute.FILE_ATTRIBUTE_HIDDEN);
                                Boolean isSystem = system;
                                Boolean redirected = redirStorage.get();
                                // Fixed ten-slot layout handed to matcher; index 8 is always FALSE
                                // here.
                                Object[] entry = {isDir, name, size, allocated, readOnly, hidden, isSystem, link, Boolean.FALSE, redirected};
                                // The first accepted entry ends the whole query, even with entries
                                // or replies still unread.
                                if (matcher.accept(entry)) {
                                    result[0] = entry;
                                    return;
                                }
                            }
                        }
                        ++i;
                    } catch (Exception e) {
                        return;
                    }
                }
            } else {
                return;
            }

            flags = EnumSet.noneOf(Smb2QueryDirFlags.class);
        }
    }

    /**
     * Reads the entries of a QUERY_DIRECTORY reply (the native smbParseDir's job; the mixbox
     * library does not ship with this build). nameStart is where an entry's name begins: 104 for
     * FileIdBothDirectoryInformation, 88 for FileIdExtdDirectoryInformation. Each entry gives six
     * values in values: attributes, last write time in Unix milliseconds, end of file, the offset
     * and byte length of its UTF-8 name in names, and its reparse tag (the EA size field for the
     * 104-byte form). Returns the number of entries.
     */
    public static int parseEntries(byte[] data, int nameStart, long[] values, byte[] names) {
        int count = 0;
        int namesUsed = 0;
        int at = 0;
        // Both the next fixed header and another six-value record must fit, otherwise parsing
        // stops; an empty reply yields 0.
        while (at + nameStart <= data.length && (count + 1) * 6 <= values.length) {
            // Offset 0 holds the distance to the next entry, offset 60 the name's byte length in
            // UTF-16LE.
            int next = readInt(data, at);
            int nameLength = readInt(data, at + 60);
            // A length that reads negative, or a name running past the reply, ends parsing with
            // the entries found so far.
            if (nameLength < 0 || at + nameStart + nameLength > data.length) {
                break;
            }
            // The low word is masked so its sign bit cannot spread into the high word: low bytes
            // FF FF FF FF read as -1 but become 0xFFFFFFFF before the high word is ORed in.
            long ticks = (readInt(data, at + 24) & 0xFFFFFFFFL) | ((long) readInt(data, at + 28) << 32);
            long endOfFile = (readInt(data, at + 40) & 0xFFFFFFFFL) | ((long) readInt(data, at + 44) << 32);
            byte[] name = new String(data, at + nameStart, nameLength, Charsets2.UTF_16LE).getBytes(Charsets2.NAME_CHARSET);
            // A name that no longer fits in names ends parsing; the entries already written stay
            // valid.
            if (namesUsed + name.length > names.length) {
                break;
            }
            System.arraycopy(name, 0, names, namesUsed, name.length);
            int base = count * 6;
            values[base] = readInt(data, at + 56) & 0xFFFFFFFFL;
            // Converts 100-nanosecond ticks since 1601 into milliseconds since 1970, e.g. ticks of
            // 116444736010000000 give 10000000 / 10000 = 1000.
            values[base + 1] = (ticks - 116444736000000000L) / 10000L;
            values[base + 2] = endOfFile;
            values[base + 3] = namesUsed;
            values[base + 4] = name.length;
            values[base + 5] = readInt(data, at + (nameStart == 88 ? 68 : 64)) & 0xFFFFFFFFL;
            namesUsed += name.length;
            count++;
            // A zero offset marks the last entry; a negative one is handled the same way, so the
            // loop never moves backwards.
            if (next <= 0) {
                break;
            }
            at += next;
        }
        return count;
    }

    /**
     * Little-endian read: bytes 01 00 00 80 give 0x80000001, a negative int, which is why callers
     * mask with 0xFFFFFFFFL to get the unsigned value.
     */
    private static int readInt(byte[] b, int at) {
        return b[at] & 0xFF | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
    }

    @Override
    public final String toString() {
        final String fileName = String.valueOf(sessionKey);
        return "Directory{" +
                "fileId=" + fileId +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}

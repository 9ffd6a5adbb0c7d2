/*
 * Reads one HTTP request from a connection and answers it through the owning server. readRequest
 * reads the header block into an 8 KB buffer and parses the request line, headers, query string
 * and Authorization header. It passes the result to the server's serveStream, writes the response,
 * and leaves the input at the first body byte. readBody reads that body later: other methods
 * return it as text, PUT writes it to the target file, and POST spools it to a file, maps it and
 * parses it as multipart, URL-encoded form or raw postData. readRequest resets the per-request
 * fields each time it runs, so one instance can serve a keep-alive connection. tryRegister,
 * setSession and release add and remove this client's entry in the server's shared sessions list.
 */
package libs;

import android.os.ParcelFileDescriptor;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.BrowseActivity;

import exceptions.ReadOnlyException;

import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;

import javax.net.ssl.SSLException;

public final class HttpRequest {
    /**
     * Size of the buffer that wraps the socket input; readBody also caps its copy buffer at the
     * same 262144 bytes.
     */
    private static final int READ_BUFFER_SIZE = 256 * 1024;
    public final AbstractHttpServer server;
    public final BufferedInput input;
    public final OutputStream output;
    /**
     * Header names are lowercased and trimmed, values trimmed; cleared at the start of each
     * readRequest, and content-type is rewritten there to always carry a charset.
     */
    public final HashMap headers;
    /**
     * test() runs after each kept-alive response, after the error response path's write, and after
     * each chunk that readBody copies.
     */
    public final VarargsPredicate callback;
    /**
     * Spool files that readBody creates for POST bodies; after every request each one gets
     * setTimeout(0), but none is removed from the set here.
     */
    public final LinkedHashSet openFiles;
    public String method;
    /**
     * Maps each name to every value seen, in order, from the URL query, from a URL-encoded POST
     * body and from plain multipart fields; serveStream gets only the first value of each.
     */
    public HashMap queryParams;
    /**
     * Offset in the first read block just past the CRLFCRLF that ends the headers; 0 means it was
     * not found.
     */
    public int bodyStart;
    public String path;
    public String charset;
    /**
     * Scheme-specific values from the Authorization header, or null when absent or unparsable;
     * reset on every readRequest.
     */
    public Map authParams;
    public String username;
    public boolean keepAlive;
    public String homeDir;
    /**
     * Set from the matched user entry by setSession and used by release to rebuild the session
     * record.
     */
    public boolean isTemporary;
    /**
     * When true, readBody throws ReadOnlyException for POST and PUT before touching any file.
     */
    public boolean readOnly;
    public String userAgent;
    public final String host;
    /**
     * In readRequest this counts the bytes held in the header buffer; readBody reuses it for the
     * result of its last read, so getContentLength gives a different answer after readBody has
     * run.
     */
    public int bytesRead;
    /**
     * True when the User-Agent contains "MiniRedir"; computed per request.
     */
    public boolean miniRedir;

    /**
     * str is the host this server is reached by; it is kept in host and tested against the browsed
     * path. homeDir is fixed from the screen at construction and only changes when setSession
     * replaces it.
     */
    public HttpRequest(AbstractHttpServer server, InputStream httpIn, OutputStream out, VarargsPredicate predicate, String str) {
        this.server = server;
        openFiles = new LinkedHashSet();
        String str2 = null;
        try {
            BaseActivity mainActivity = AppUtils4.mainActivity;
            if (mainActivity instanceof BrowseActivity) {
                BrowseGridView activityRef = ((BrowseActivity) mainActivity).getCurrentGrid();
                if (activityRef != null) {
                    String currentPath = activityRef.getIAdapter().path;
                    // the browsed path is used as home unless it points at this server itself
                    if (!StringUtils2.isEmpty(currentPath) && !currentPath.contains("://" + str + ":")) {
                        str2 = currentPath;
                    }
                }
            }
        } catch (Throwable e) {
            // falls back to the default home below
        }
        // With no browse grid, an empty path, or a path on this host, the app's default home path
        // is used.
        homeDir = str2 == null ? ItemUtils.getHomePath() : str2;
        input = new BufferedInput(httpIn, READ_BUFFER_SIZE);
        output = out;
        callback = predicate;
        headers = new HashMap();
        host = str;
    }

    /**
     * Finds every boundary in the mapped body, then handles each pair of neighbouring offsets as
     * one part. It parses the part headers from a window of up to 1024 bytes, works out where the
     * data starts and ends, and stores plain fields in queryParams and file parts in sourceFiles.
     * On return the buffer position is left inside the body.
     */
    public static void parseMultipart(String boundary, String CharsetName, MappedByteBuffer sourceData, HashMap queryParams, HashMap sourceFiles, String homeDir, boolean isTemporary) {
        try {
            int[] indexOfBoundaries = indexOfBoundaries(sourceData, boundary.getBytes());
            // The closing delimiter also counts, so a body with a single part still yields two
            // offsets.
            if (indexOfBoundaries.length < 2) {
                throw new StatusException2(400, "Contains less than two boundary strings.");
            }
            Charset forName = Charsets.forName(CharsetName);
            // The part's boundary line and all its headers must fit in this window; the check
            // further down rejects longer header blocks with 500.
            byte[] bArr = new byte[1024];
            int count = 0;
            for (int ch = 0; ch < indexOfBoundaries.length - 1; ch++) {
                ((Buffer) sourceData).position(indexOfBoundaries[ch]);
                int min = Math.min(sourceData.remaining(), 1024);
                sourceData.get(bArr, 0, min);
                // Only the first min bytes are decoded, so header lines past the window are never
                // seen.
                PushbackLineReader pushbackLineReader = new PushbackLineReader(new InputStreamReader(new ByteStream(min, bArr), forName), min);
                try {
                    String readLine = pushbackLineReader.readLine();
                    if (readLine == null || !readLine.contains(boundary)) {
                        throw new StatusException2(400, "Chunk does not start with boundary.");
                    }
                    readLine = pushbackLineReader.readLine();
                    // Starts at 2 to count the boundary line and the blank line that ends the
                    // headers; each header line read adds one.
                    int i = 2;
                    String str = null;
                    String str2 = null;
                    String contentType = null;
                    while (readLine != null && readLine.trim().length() > 0) {
                        Matcher matcher = ContentType.PART_HEADER.matcher(readLine);
                        if (matcher.matches()) {
                            Matcher matcher2 = ContentType.PARAM.matcher("" + matcher.group(2));
                            while (matcher2.find()) {
                                String arg = matcher2.group(1);
                                if ("name".equalsIgnoreCase(arg)) {
                                    str2 = matcher2.group(2);
                                } else if ("filename".equalsIgnoreCase(arg)) {
                                    str = matcher2.group(2);
                                    if (!StringUtils2.isEmpty(str)) {
                                        // The first file part keeps its field name and sets count
                                        // to 1; later ones get the count appended, so three file
                                        // fields called "file" become "file", "file1" and "file2".
                                        // The suffix is added to the name seen so far on that
                                        // line, so it only applies when name comes before
                                        // filename.
                                        if (count > 0) {
                                            str2 = str2 + count;
                                            count++;
                                        } else {
                                            count = count + 1;
                                        }
                                    }
                                }
                            }
                        }
                        // A part that has any Content-Type line is treated as a file, even without
                        // a filename.
                        matcher = ContentType.PART_CONTENT_TYPE.matcher(readLine);
                        if (matcher.matches()) {
                            contentType = ("" + matcher.group(2)).trim();
                        }
                        readLine = pushbackLineReader.readLine();
                        i++;
                    }
                    // skip the boundary line, the part headers and the blank line
                    int i2 = 0;
                    // Skips one LF-terminated line per counted line; with two headers i is 4, and
                    // the offset lands on the first data byte after the blank line.
                    while (i > 0) {
                        while (bArr[i2] != (byte) 10) {
                            i2++;
                        }
                        i2++;
                        i--;
                    }
                    if (i2 >= min - 4) {
                        throw new StatusException2(500, "Multipart header passed max size!");
                    }
                    // Offsets point at the boundary text itself, after its leading "--", so
                    // subtracting 4 steps back over CRLF and "--". For data "...xyz\r\n--B" with B
                    // at offset k, the part ends at k-4, the position of the CR.
                    int i3 = i2 + indexOfBoundaries[ch];
                    int i4 = indexOfBoundaries[ch + 1] - 4;
                    ((Buffer) sourceData).position(i3);
                    // Plain values and file names for the same field share one list.
                    List list = (List) queryParams.get(str2);
                    if (list == null) {
                        list = new ArrayList();
                        queryParams.put(str2, list);
                    }
                    // A plain field is decoded with the request charset; a file part writes its
                    // bytes to disk and adds only its file name to the list.
                    if (contentType == null) {
                        byte[] bArr2 = new byte[(i4 - i3)];
                        sourceData.get(bArr2);
                        list.add(StringUtils2.decodeSafe(bArr2, forName));
                    } else {
                        FileEntry7 saveFilePart = saveFilePart(sourceData, i3, i4 - i3, str, homeDir, isTemporary);
                        // Keys already taken get a number from 2 upward, so repeated keys become
                        // key, key2, key3.
                        if (sourceFiles.containsKey(str2)) {
                            int suffix = 2;
                            while (sourceFiles.containsKey(str2 + suffix)) {
                                suffix++;
                            }
                            sourceFiles.put(str2 + suffix, saveFilePart);
                        } else {
                            sourceFiles.put(str2, saveFilePart);
                        }
                        list.add(str);
                    }
                } catch (Throwable e2) {
                    IoUtils.closeQuietly(pushbackLineReader);
                    throw e2;
                }
                IoUtils.closeQuietly(pushbackLineReader);
            }
        } catch (StatusException2 e) {
            throw sneakyThrow(e);
        } catch (Throwable e) {
            throw sneakyThrow(new StatusException2(500, StringUtils2.stackTraceOf(e)));
        }
    }

    /**
     * Splits on '&' (empty tokens are skipped) and each token at its first '='. The key is
     * URL-decoded and trimmed, the value decoded but not trimmed, and a token without '=' gets an
     * empty value. For "a=1&b&a=2" the result is a:[1,2], b:[""]; a null query leaves the map
     * unchanged.
     */
    public static void parseQuery(String query, HashMap queryParams) {
        if (query != null) {
            StringTokenizer tokenizer = new StringTokenizer(query, "&");
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                String trim;

                int indexOf = token.indexOf(61);
                String token2;
                if (indexOf >= 0) {
                    trim = ("" + IoUtils.urlDecode(token.substring(0, indexOf))).trim();
                    token2 = IoUtils.urlDecode(token.substring(indexOf + 1));
                } else {
                    trim = ("" + IoUtils.urlDecode(token)).trim();
                    token2 = "";
                }
                List list = (List) queryParams.get(trim);
                if (list == null) {
                    list = new ArrayList();
                    queryParams.put(trim, list);
                }
                list.add(token2);
            }
        }
    }

    /**
     * Scans the header one character at a time. A quote toggles quoted mode and is dropped, '='
     * outside quotes switches from key to value, and a comma outside quotes or the end stores the
     * trimmed pair. For Digest username="u1", realm="r" it gives {username=u1, realm=r}; keys that
     * are empty after trimming are skipped.
     */
    public static HashMap parseDigestAuth(String str) {
        // parsing starts after the "Digest " prefix
        int length = 7;
        HashMap hashMap = new HashMap();
        StringBuilder append = new StringBuilder(str);
        int length2 = append.length();
        boolean z = false;
        boolean z2 = false;
        String str2 = "";
        String str3 = "";
        while (length < length2 + 1) {
            // One position past the end yields a newline sentinel, which flushes the last pair.
            char charAt = length < length2 ? append.charAt(length) : '\n';
            if (charAt == '\"' && !z) {
                z = true;
            } else if (charAt == '\"' && z) {
                z = false;
            } else if (charAt == '=' && !z) {
                z2 = true;
            } else if ((charAt == ',' || charAt == '\n') && !z) {
                if (str2.trim().length() > 0) {
                    hashMap.put(str2.trim(), str3.trim());
                }
                z = false;
                z2 = false;
                str2 = "";
                str3 = "";
            } else if (charAt == '\\' && !z2) {
                str2 = str2 + String.valueOf(charAt);
            } else if (!z2) {
                str2 = str2 + String.valueOf(charAt);
            } else {
                str3 = str3 + String.valueOf(charAt);
            }
            length++;
        }
        return hashMap;
    }

    /**
     * Returns the offsets of every match of bArr, counted from the buffer's position at the call,
     * and moves that position to the end. It reads windows of up to 4096 bytes plus the pattern
     * length and compares byte by byte at each start position. A buffer shorter than the pattern
     * gives an empty array.
     */
    public static int[] indexOfBoundaries(ByteBuffer byteBuffer, byte[] bArr) {
        int[] iArr2 = new int[0];
        if (byteBuffer.remaining() < bArr.length) {
            return iArr2;
        }
        int capacity = 4096 + bArr.length;
        byte[] bArr3 = new byte[capacity];
        int min = Math.min(byteBuffer.remaining(), capacity);
        byteBuffer.get(bArr3, 0, min);
        int i2 = 0;
        // Only start positions with room for the whole pattern are tested in this window; the last
        // bytes are carried to the next one.
        min -= bArr.length;
        do {
            for (int i3 = 0; i3 < min; i3++) {
                for (int i4 = 0; i4 < bArr.length && bArr3[i3 + i4] == bArr[i4]; i4++) {
                    if (i4 == bArr.length - 1) {
                        // The result array grows by a copy of one extra slot for each match.
                        int[] iArr = new int[(iArr2.length + 1)];
                        System.arraycopy(iArr2, 0, iArr, 0, iArr2.length);
                        iArr[iArr2.length] = i2 + i3;
                        iArr2 = iArr;
                    }
                }
            }
            // i2 is the stream offset of bArr3[0], so window-relative hits convert to offsets from
            // the start position.
            i2 += min;
            // keep the tail so a boundary split between two reads is still found
            System.arraycopy(bArr3, capacity - bArr.length, bArr3, 0, bArr.length);
            min = Math.min(byteBuffer.remaining(), capacity - bArr.length);
            byteBuffer.get(bArr3, bArr.length, min);
        } while (min > 0);
        return iArr2;
    }

    /**
     * Tries a fixed list of client and storage metadata headers in order and keeps the first
     * positive value. Lowercase keys match the way readRequest stores headers. Numeric headers
     * hold seconds and are multiplied by 1000, so N becomes N*1000 ms; an unparsable value gives
     * -1000 and the next header is tried.
     */
    public static long getLastModified(Map map) {
        String str = (String) map.get("x-oc-mtime");
        long parseLongOr = !StringUtils2.isEmpty(str) ? AppUtils4.parseLongOr(-1, str) * 1000 : -1;
        if (parseLongOr <= 0) {
            str = (String) map.get("x-file-mtime");
            if (!StringUtils2.isEmpty(str)) {
                parseLongOr = AppUtils4.parseLongOr(-1, str) * 1000;
            }
        }
        if (parseLongOr <= 0) {
            str = (String) map.get("x-file-last-modified");
            if (!StringUtils2.isEmpty(str)) {
                parseLongOr = AppUtils4.parseLongOr(-1, str) * 1000;
            }
        }
        if (parseLongOr <= 0) {
            str = (String) map.get("x-modified-time");
            if (!StringUtils2.isEmpty(str)) {
                parseLongOr = AppUtils4.parseLongOr(-1, str) * 1000;
            }
        }
        if (parseLongOr <= 0) {
            str = (String) map.get("x-mtime");
            if (!StringUtils2.isEmpty(str)) {
                parseLongOr =  AppUtils4.parseLongOr(-1, str) * 1000;
            }
        }
        if (parseLongOr <= 0) {
            str = (String) map.get("x-last-modified");
            if (!StringUtils2.isEmpty(str)) {
                parseLongOr = AppUtils4.parseLongOr(-1, str) * 1000;
            }
        }
        if (parseLongOr <= 0) {
            str = (String) map.get("x-amz-meta-mtime");
            if (!StringUtils2.isEmpty(str)) {
                parseLongOr = AppUtils4.parseLongOr(-1, str) * 1000;
            }
        }
        if (parseLongOr <= 0) {
            str = (String) map.get("x-goog-meta-mtime");
            if (!StringUtils2.isEmpty(str)) {
                parseLongOr =  AppUtils4.parseLongOr(-1, str) * 1000;
            }
        }
        if (parseLongOr <= 0) {
            str = (String) map.get("x-object-meta-mtime");
            if (!StringUtils2.isEmpty(str)) {
                parseLongOr = AppUtils4.parseLongOr(-1, str) * 1000;
            }
        }
        if (parseLongOr <= 0) {
            // This header already holds milliseconds, so it is not scaled.
            str = (String) map.get("x-bz-info-src_last_modified_millis");
            if (!StringUtils2.isEmpty(str)) {
                parseLongOr =  AppUtils4.parseLongOr(-1, str);
            }
        }
        // The last three candidates are HTTP date strings; an unparsable date leaves the value
        // non-positive.
        if (parseLongOr <= 0) {
            str = (String) map.get("x-dropbox-client-modified");
            if (!StringUtils2.isEmpty(str)) {
                Date clientModified = HttpDates.parseDate(str);
                if (clientModified != null) {
                    parseLongOr = clientModified.getTime();
                }
            }
        }
        if (parseLongOr <= 0) {
            str = (String) map.get("last-modified");
            if (!StringUtils2.isEmpty(str)) {
                Date parseDate = HttpDates.parseDate(str);
                if (parseDate != null) {
                    parseLongOr = parseDate.getTime();
                }
            }
        }
        if (parseLongOr <= 0) {
            str = (String) map.get("if-unmodified-since");
            if (!StringUtils2.isEmpty(str)) {
                Date parseDate2 = HttpDates.parseDate(str);
                if (parseDate2 != null) {
                    parseLongOr = parseDate2.getTime();
                }
            }
        }
        long currentTimeMillis = System.currentTimeMillis();
        // times before 2001 or more than a day ahead are rejected
        return (parseLongOr <= 0 || (parseLongOr >= 978307200000L && parseLongOr <= 86400000 + currentTimeMillis)) ? parseLongOr : -1;
    }

    /**
     * Writes bytes i to i + i2 of sourceData to a file named after the last segment of str. With z
     * set, the file is written to the temporary directory first, then resolved into folder str2,
     * followed by a chmod call with 644 through RootAccess. Without z it is written into str2
     * directly. A name reduced to nothing (no file chosen) gives null; any other failure closes the
     * stream and is thrown.
     */
    public static FileEntry7 saveFilePart(ByteBuffer sourceData, int i, int i2, String str, String str2, boolean z) {
        OutputStream outputStream = null;
        FileEntry7 fileEntry;
        try {
            // The duplicate keeps the caller's position and limit unchanged, and the slice covers
            // exactly bytes i to i+i2.
            ByteBuffer duplicate = sourceData.duplicate();
            ((Buffer) duplicate).position(i).limit(i + i2);
            ByteBuffer slice = duplicate.slice();
            str = fileNameOf(str);
            // Only a name reduced to nothing, such as "..", is skipped here; null passes through.
            if (str != null && str.length() == 0) {
                return null;
            }
            String path;
            if (z) {
                path = StringUtils2.joinPath(System.getProperty("java.io.tmpdir"), str);
            } else {
                path = StringUtils2.joinPath(str2, str);
            }
            AbstractFileSystem abstractFileSystem = EncryptionChecker.get(path);
            FileEntry7 openEntry = FileEntry7.create(path, "", abstractFileSystem, false);
            outputStream = openEntry.openOutputStream(false);
            // Unwrapping exposes the underlying stream so the channel branches below can write the
            // slice in one call.
            if (outputStream instanceof NamedOutputStream) {
                outputStream = ((NamedOutputStream) outputStream).out;
            }
            if (outputStream instanceof ParcelFileDescriptor.AutoCloseOutputStream) {
                ((ParcelFileDescriptor.AutoCloseOutputStream) outputStream).getChannel().write(slice);
            } else if (outputStream instanceof FileOutputStream) {
                ((FileOutputStream) outputStream).getChannel().write(slice);
            } else {
                // Any other stream type gets the bytes one at a time.
                while (slice.remaining() > 0) {
                    outputStream.write(slice.get());
                }
            }
            // The stream is closed before the entry is resolved or reopened, so the file is
            // complete when it is looked up.
            IoUtils.closeQuietly(outputStream);
            if (z) {
                fileEntry = abstractFileSystem.resolveEntryAt(openEntry, StringUtils2.joinPath(str2, str), null);
                RootAccess.getInstance().setMode(644, fileEntry.path);
            } else {
                fileEntry = abstractFileSystem.openEntry(openEntry.path);
            }
        } catch (Throwable th) {
            IoUtils.closeQuietly(outputStream);
            throw sneakyThrow(th);
        }
        IoUtils.closeQuietly(outputStream);
        return fileEntry;
    }

    /**
     * Parses and serves one request. It returns true after a kept-alive response or a read
     * timeout, and false after writing an error response and closing the output. End of input,
     * socket errors and a response that closes the connection propagate as exceptions. Every exit
     * except an exception thrown while building the error response closes the response and zeroes
     * the timeouts of openFiles.
     */
    public final boolean readRequest() {
        VarargsPredicate varargsPredicate = callback;
        Set set = openFiles;
        OutputStream outputStream = output;
        BufferedInput bufferedInput = input;
        HashMap map = headers;
        HttpResponse httpResponse = null;
        try {
            // The mark lets the stream rewind once the first block, which may hold some body
            // bytes, has been scanned.
            byte[] bArr = new byte[8192];
            bufferedInput.mark(8192);
            int read;
            try {
                // SSL errors propagate unchanged; any other read failure closes both streams and
                // becomes a SocketException.
                read = bufferedInput.read(bArr, 0, 8192);
            } catch (SSLException e) {
                throw e;
            } catch (Throwable e) {
                IoUtils.closeQuietly(bufferedInput);
                IoUtils.closeQuietly(outputStream);
                throw new SocketException(StringUtils2.stackTraceOf(e));
            }
            // -1 means the peer closed the connection; the resulting EOFException reaches the
            // caller.
            if (read == -1) {
                IoUtils.closeQuietly(bufferedInput);
                IoUtils.closeQuietly(outputStream);
                throw new EOFException("no more data!");
            }
            bodyStart = 0;
            bytesRead = 0;
            // Reads append to the buffer until the header end is found or the 8192 bytes are used
            // up.
            while (read > 0) {
                bytesRead += read;
                // look for the blank line that ends the headers
                for (int i = 0; i + 3 < bytesRead; i++) {
                    if (bArr[i] == (byte) 13 && bArr[i + 1] == (byte) 10 && bArr[i + 2] == (byte) 13 && bArr[i + 3] == (byte) 10) {
                        bodyStart = i + 4;
                        break;
                    }
                }
                if (bodyStart != 0) {
                    break;
                }
                read = bufferedInput.read(bArr, bytesRead, 8192 - bytesRead);
            }
            // Rewinding and skipping exactly bodyStart leaves the input at the first body byte.
            // With 300 bytes read and headers ending at 250, the 50 body bytes become readable
            // again for readBody.
            if (bodyStart < bytesRead) {
                bufferedInput.reset();
                StreamCopier.skipFully(bufferedInput, bodyStart);
            }
            // Header bytes are decoded with the platform default charset.
            PushbackLineReader pushbackLineReader = new PushbackLineReader(new InputStreamReader(new ByteStream(bytesRead, bArr)));
            int version;
            try {
                String readLine = pushbackLineReader.readLine();
                if (readLine == null) {
                    throw new NullPointerException("no line!");
                }
                StringTokenizer stringTokenizer = new StringTokenizer(readLine);
                // A request line with fewer than two tokens throws here and, like every parse
                // error in this block, is wrapped in StatusException2.
                method = stringTokenizer.nextToken();
                method = method == null ? "get" : method;
                method = method.toUpperCase(Locale.US);
                queryParams = new HashMap();
                String nextToken = stringTokenizer.nextToken();
                // 63 is '?'; the query is split off before the path is URL-decoded, so an encoded
                // "%3F" stays part of the path.
                int indexOf = nextToken.indexOf(63);
                if (indexOf >= 0) {
                    parseQuery(nextToken.substring(indexOf + 1), queryParams);
                    nextToken = nextToken.substring(0, indexOf);
                }
                path = IoUtils.urlDecode(nextToken);
                AppLogger.infoTagged("HTTPd", "Resource " + path);
                // A missing version token counts as HTTP/1.1.
                String str = stringTokenizer.hasMoreTokens() ? stringTokenizer.nextToken() : "HTTP/1.1";
                String str2;
                try {
                    str2 = str.substring(str.indexOf('/') + 1);
                } catch (Throwable th) {
                    str2 = "1.1";
                }
                int indexOf2 = str2.indexOf(".");
                // Only the major number is kept: "HTTP/1.0" gives 1, "HTTP/2" gives 2, and
                // anything unparsable gives -1, which turns keep-alive off.
                version = indexOf2 > 0 ? AppUtils4.parseIntOr(-1, str2.substring(0, indexOf2)) : AppUtils4.parseIntOr(-1, str2);
                map.clear();
                while (true) {
                    readLine = pushbackLineReader.readLine();
                    if (StringUtils2.isEmpty(readLine)) {
                        break;
                    }
                    if (!StringUtils2.isEmpty(readLine.trim())) {
                        indexOf = readLine.indexOf(':');
                        if (indexOf >= 0) {
                            // Lines without ':' are ignored, and a repeated header name keeps its
                            // last value.
                            map.put(readLine.substring(0, indexOf).trim().toLowerCase(Locale.US), readLine.substring(indexOf + 1).trim());
                        }
                    }
                }
            } catch (Exception e) {
                throw new StatusException2(e.getMessage(), e);
            }
            authParams = null;
            String authorization = (String) map.get("authorization");
            // Up to 10 lowercased characters are enough to compare with every scheme prefix, the
            // longest being "negotiate ".
            if (!StringUtils2.isEmpty(authorization) && authorization.length() > 6) {
                String scheme = authorization.substring(0, Math.min(10, authorization.length())).toLowerCase(Locale.ROOT);
                if (scheme.startsWith("digest ")) {
                    authParams = parseDigestAuth(authorization);
                } else if (scheme.startsWith("ntlm ")) {
                    authParams = parseNtlmAuth(5, authorization);
                } else if (scheme.startsWith("negotiate ")) {
                    authParams = parseNtlmAuth(10, authorization);
                } else if (scheme.startsWith("bearer ")) {
                    String trim = authorization.substring(7);
                    if (!StringUtils2.isEmpty(trim)) {
                        HashMap hashMap2 = new HashMap();
                        authParams = hashMap2;
                        hashMap2.put("token", trim);
                    }
                } else if (scheme.startsWith("basic ")) {
                    // The credentials are decoded by ThreadUtils.decode and read as UTF-8, then
                    // split at the first ':', so "user:pa:ss" gives password "pa:ss"; an empty
                    // user name yields no params.
                    String substring2 = StringUtils2.decodeSafe(ThreadUtils.decode(0, authorization.substring(6)), Charsets2.UTF8);
                    int indexOf2 = substring2.indexOf(':');
                    if (indexOf2 > 0) {
                        HashMap hashMap3 = new HashMap();
                        authParams = hashMap3;
                        hashMap3.put("username", substring2.substring(0, indexOf2));
                        authParams.put("password", substring2.substring(indexOf2 + 1));
                    }
                }
                // Only schemes whose params hold "username" set it; NTLM and Bearer leave it null.
                if (authParams != null) {
                    username = (String) authParams.get("username");
                }
            }
            String contentType = (String) map.get("content-type");
            if (contentType == null) {
                contentType = "";
            }
            // A Content-Type without a charset is parsed again with "; charset=UTF-8" appended,
            // and the header stored back is the one ContentType builds.
            ContentType contentTypeHeader = new ContentType(contentType);
            if (contentTypeHeader.charset == null) {
                contentTypeHeader = new ContentType(contentType + "; charset=UTF-8");
            }
            map.put("content-type", contentTypeHeader.contentTypeHeader);
            charset = contentTypeHeader.charset == null ? Charsets2.UTF8.name() : contentTypeHeader.charset;
            userAgent = (String) map.get("user-agent");
            String str3 = "";
            if (userAgent == null) {
                userAgent = "";
            } else {
                str3 = userAgent;
            }
            AppLogger.infoFormat("HTTPd", "UserAgent > ", str3);
            miniRedir = userAgent.contains("MiniRedir");
            String connection = (String) map.get("connection");
            // Keep-alive holds for any major version of 1 or more unless Connection mentions
            // "close" in any case, so "HTTP/1.0" with no Connection header stays open.
            keepAlive = version >= 1 && (connection == null || !connection.matches("(?i).*close.*"));
            // the handler gets the first value of each query parameter
            HashMap params = new HashMap();
            for (String key : (Set<String>) queryParams.keySet()) {
                List list = (List) queryParams.get(key);
                if (list != null) {
                    params.put(key, (String) list.get(0));
                }
            }
            // The handler gets this request, a read-only view of the headers and one value per
            // query name.
            httpResponse = server.serveStream(this, method, path, Collections.unmodifiableMap(map), params);
            httpResponse.respond(outputStream, keepAlive, method, varargsPredicate);
            // Throwing here sends the error through the catch, which rethrows socket errors, so
            // the caller sees the connection end.
            if (!keepAlive || "close".equalsIgnoreCase((String) httpResponse.responseHeaders.get("connection".toLowerCase(Locale.US)))) {
                throw new SocketException("connection closed.");
            }
            varargsPredicate.test();
        } catch (Throwable error) {
            try {
                // A timeout is not an error; the finally block still runs before true is returned.
                if (error instanceof SocketTimeoutException) {
                    return true;
                }
                if (error instanceof EOFException || error instanceof SocketException) {
                    throw sneakyThrow(error);
                }
                // The error text is the stack trace, sent as text/plain with the exception's code
                // or 500.
                int code = error instanceof StatusException2 ? ((StatusException2) error).code : 500;
                IoUtils.closeQuietly(httpResponse);
                httpResponse = HttpResponse.createResponse("text/plain", code, StringUtils2.stackTraceOf(error));
                httpResponse.respond(outputStream, keepAlive, method, varargsPredicate);
                IoUtils.closeQuietly(outputStream);
            } finally {
                // This cleanup also runs on the rethrow paths above.
                IoUtils.closeQuietly(httpResponse);
                for (FileEntry7 entry : (Set<FileEntry7>) set) {
                    entry.setTimeout(0);
                }
            }
            return false;
        }
        IoUtils.closeQuietly(httpResponse);
        for (FileEntry7 entry : (Set<FileEntry7>) set) {
            entry.setTimeout(0);
        }
        return true;
    }

    /**
     * i is the scheme prefix length, 5 for "NTLM " and 10 for "Negotiate ". The raw token is
     * stored under both keys without decoding, and the field is set as well as returned. An empty
     * token returns null and leaves the field unchanged.
     */
    public final Map parseNtlmAuth(int i, String str) {
        String substring = str.substring(i);
        if (!StringUtils2.isEmpty(substring)) {
            authParams = new HashMap();
            authParams.put("domain", substring);
            authParams.put("workstation", substring);
            return authParams;
        }
        return null;
    }

    /**
     * Content-Length wins and parses to 0 if malformed. Otherwise the size is the bytes already
     * read past the headers, e.g. 300 read with bodyStart 250 gives 50.
     */
    public final long getContentLength() {
        if (headers.containsKey("content-length")) {
            return AppUtils4.parseLongOr(0, (String) headers.get("content-length"));
        }
        if (bodyStart < bytesRead) {
            return (long) (bytesRead - bodyStart);
        }
        return 0;
    }

    public final boolean isPut() {
        return "put".equalsIgnoreCase(method);
    }

    /**
     * Succeeds only when a user entry has this name and its stored path equals encodeCredentials
     * of the name and password. It then records a session and copies that entry's flags and
     * display name onto httpRequest. Null arguments or no match return false.
     */
    public final boolean tryRegister(HttpRequest httpRequest, String str, String str2) {
        AbstractHttpServer abstractHttpServer = server;
        if (str == null || str2 == null) {
            return false;
        }
        // Locks are taken users first, then sessions; release takes only sessions.
        synchronized (abstractHttpServer.users) {
            Iterator it = abstractHttpServer.users.iterator();
            FileEntry3 fileEntry3;
            do {
                if (!it.hasNext()) {
                    return false;
                }
                fileEntry3 = (FileEntry3) it.next();
            } while (!fileEntry3.name.equals(str) || !fileEntry3.path.equals(AbstractHttpServer.encodeCredentials(str, str2)));
            synchronized (abstractHttpServer.sessions) {
                abstractHttpServer.sessions.add(new PackageVersion(str, fileEntry3.readOnly, fileEntry3.virtual, fileEntry3.displayName, httpRequest.host));
            }
            boolean readOnly = fileEntry3.readOnly;
            boolean temporary = fileEntry3.virtual;
            httpRequest.setSession(str, fileEntry3.displayName, readOnly, temporary);
        }
        return true;
    }

    /**
     * Reads exactly the content length from the input. Other methods get the body back as a string
     * in the request charset. PUT writes the file named by str and POST spools the body to a file
     * and parses it. Both return "" and report results through hashMap and queryParams.
     */
    public final String readBody(HashMap hashMap, Map map, String str) throws IOException, StatusException2 {
        VarargsPredicate varargsPredicate = callback;
        BufferedInput bufferedInput = input;
        long contentLength = getContentLength();
        // Content length 10 gives a 10-byte buffer and 1 MB gives 256 KiB; a length of 0 makes a
        // zero-size buffer and no read loop runs.
        int bufferSize = (int) Math.min(contentLength, 262144);
        byte[] bArr = new byte[bufferSize];
        // Reading stops when the length is used up or a read returns -1.
        if (!isPut() && !"post".equalsIgnoreCase(method)) {
            if (contentLength > 0) {
                GrowableByteStream growableByteStream = new GrowableByteStream(1024);
                bytesRead = 0;
                while (bytesRead >= 0 && contentLength > 0) {
                    int read = bufferedInput.read(bArr, 0, (int) Math.min(bufferSize, contentLength));
                    bytesRead = read;
                    contentLength -= (long) read;
                    if (read > 0) {
                        growableByteStream.write(bArr, 0, read);
                    }
                    if (varargsPredicate != null) {
                        varargsPredicate.test();
                    }
                }
                String body;
                synchronized (growableByteStream) {
                    body = new String(growableByteStream.buf, 0, growableByteStream.count, charset);
                }
                return body;
            }
            return "";
        }
        if (readOnly) {
            throw new ReadOnlyException();
        }
        String sanitizeName;
        // For PUT, str is the target file and its parent directory is used; for POST, str is the
        // directory that receives uploaded files.
        if (isPut()) {
            sanitizeName = StringUtils2.getParentPath(str);
        } else {
            sanitizeName = str;
        }
        // When isBusy reports the directory, the POST spool goes to the temp directory and
        // parseMultipart is told to save parts through the temp-then-resolve path.
        boolean isCached = AppImpl.cacheManager.isBusy(sanitizeName, true);
        MiRandomAccessFile randomAccessFile = null;
        AbstractFileSystem abstractFileSystem;
        FileEntry7 create2;
        try {
            String joinPath;
            if (isPut()) {
                joinPath = StringUtils2.joinPath(sanitizeName, StringUtils2.getFileName(str, false, false));
            } else {
                // The spool file is named after the current time in milliseconds.
                String fileName = "" + System.currentTimeMillis();
                joinPath = isCached ? StringUtils2.joinPath(System.getProperty("java.io.tmpdir"), fileName) : StringUtils2.joinPath(sanitizeName, fileName);
            }
            abstractFileSystem = EncryptionChecker.get(joinPath);
            create2 = FileEntry7.create(joinPath, "", abstractFileSystem, false);
            // Only POST spool files are tracked; the PUT file is the final result.
            if (!isPut()) {
                openFiles.add(create2);
            }
            randomAccessFile = new MiRandomAccessFile(create2, "rw");
        } catch (Throwable th) {
            IoUtils.closeQuietly(randomAccessFile);
            throw sneakyThrow(th);
        }
        try {
            bytesRead = 0;
            while (bytesRead >= 0 && contentLength > 0) {
                int read = bufferedInput.read(bArr, 0, (int) Math.min(bufferSize, contentLength));
                bytesRead = read;
                contentLength -= (long) read;
                if (read > 0) {
                    randomAccessFile.write(bArr, 0, read);
                }
                if (varargsPredicate != null) {
                    varargsPredicate.test();
                }
            }
            // For PUT, a positive client-supplied time from the headers in map becomes the file's
            // modification time, and the reopened entry is returned under "put".
            if (isPut()) {
                long lastModified = getLastModified(map);
                if (lastModified > 0) {
                    abstractFileSystem.setModified(create2, lastModified, false, false);
                }
                hashMap.put("put", abstractFileSystem.openEntry(create2.path));
            } else if ("post".equalsIgnoreCase(method)) {
                try {
                    // The whole spool file is mapped read-only from offset 0, so parsing works on
                    // the bytes already written.
                    MappedByteBuffer map2 = randomAccessFile.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, randomAccessFile.length());
                    randomAccessFile.seek(0);
                    String str2 = (String) headers.get("content-type");
                    String mimeType = "";
                    String charsetName;
                    if (str2 != null) {
                        Matcher matcher = ContentType.MIME_TYPE.matcher(str2);
                        if (matcher.find()) {
                            mimeType = matcher.group(1);
                        }
                        Matcher matcher2 = ContentType.CHARSET.matcher(str2);
                        if (matcher2.find()) {
                            charsetName = matcher2.group(2);
                        } else {
                            charsetName = null;
                        }
                    } else {
                        charsetName = "UTF-8";
                    }
                    String boundary;
                    // The boundary is only looked for when the type is multipart/form-data; a
                    // missing one gives 400.
                    if ("multipart/form-data".equalsIgnoreCase(mimeType)) {
                        Matcher matcher3 = ContentType.BOUNDARY.matcher(str2);
                        boundary = matcher3.find() ? matcher3.group(2) : null;
                    } else {
                        boundary = null;
                    }
                    boolean isMultipart = "multipart/form-data".equalsIgnoreCase(mimeType);
                    String bodyCharset = charsetName == null ? Charsets2.UTF8.name() : charsetName;
                    if (isMultipart) {
                        if (boundary == null) {
                            throw new StatusException2(400, "Boundary is missing!");
                        }
                        parseMultipart(boundary, bodyCharset, map2, queryParams, hashMap, sanitizeName, isCached);
                    } else {
                        byte[] bArr2 = new byte[map2.remaining()];
                        map2.get(bArr2);
                        String body = new String(bArr2, bodyCharset).trim();
                        // URL-encoded fields join the URL query values in the same lists; any
                        // other non-empty body is passed on trimmed as "postData".
                        if ("application/x-www-form-urlencoded".equalsIgnoreCase(mimeType)) {
                            parseQuery(body, queryParams);
                        } else if (body.length() > 0) {
                            hashMap.put("postData", body);
                        }
                    }
                } finally {
                    // The spool file's timeout is zeroed whether or not parsing succeeds.
                    create2.setTimeout(0);
                }
            }
        } catch (Throwable th) {
            IoUtils.closeQuietly(randomAccessFile);
            throw sneakyThrow(th);
        }
        IoUtils.closeQuietly(randomAccessFile);
        return "";
    }

    /**
     * Removal depends on the rebuilt record matching the one tryRegister added, whose display name
     * setSession copied into homeDir. The user name is cleared even when nothing was registered.
     */
    public final void release(HttpRequest httpRequest) {
        AbstractHttpServer abstractHttpServer = server;
        if (!StringUtils2.isEmpty(httpRequest.username)) {
            synchronized (abstractHttpServer.sessions) {
                abstractHttpServer.sessions.remove(new PackageVersion(httpRequest.username, httpRequest.readOnly, httpRequest.isTemporary, httpRequest.homeDir, httpRequest.host));
            }
        }
        httpRequest.username = null;
    }

    /**
     * str2 replaces the home directory chosen from the screen at construction.
     */
    public final void setSession(String str, String str2, boolean z, boolean z2) {
        username = str;
        readOnly = z;
        isTemporary = z2;
        homeDir = str2;
        AppLogger.debugTagged("HTTPd", "HOME > " + homeDir);
    }

    // last path segment of a client supplied file name
    private static String fileNameOf(String name) {
        if (name == null) {
            return null;
        }
        // "dir/sub\name.txt" gives "name.txt". "." and ".." become empty, which saveFilePart
        // skips.
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        return ".".equals(base) || "..".equals(base) ? "" : base;
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type is never produced; it lets callers write throw
        // sneakyThrow(e) so that statement ends the path.
        throw (T) thrown;
    }
}

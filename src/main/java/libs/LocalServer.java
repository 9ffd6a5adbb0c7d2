package libs;

import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;

import com.fenbemex.activities.BaseActivity;
import com.fenbemex.providers.FileProvider;
import com.fenbemex.services.LocalServerService;

import java.io.Closeable;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public final class LocalServer extends AbstractHttpServer
{
    public static LocalServer pendingInstance;
    /**
     * instance is created and read under instanceLock in obtain; startRequested is set there so
     * later obtain calls do not start the server again.
     */
    public static LocalServer instance, fallbackInstance;
    public static boolean startRequested;
    public static final Object instanceLock = new Object(), configLock = new Object(), stateLock = new Object();
    public static final HashSet registeredKeys = new HashSet();
    public final String baseUrl;
    /**
     * Matched against the lowercased extension, so a request for "SRT" counts as a subtitle.
     */
    public static final List SUBTITLE_EXTENSIONS = Arrays.asList("srt", "sub", "aqt", "ass", "ssa", "scc", "idx", "vtt", "psb", "smi", "sami", "smil", "pjs", "ttml", "zeg", "txt", "sup", "pjs", "mpl");
    /**
     * Keyed by descriptor; every access in closeStream synchronizes on the array itself.
     */
    public static final SparseArray openStreams = new SparseArray();
    public static final DualModeCodec codec = new DualModeCodec((byte) 16);

    public LocalServer(int port)
    {
        super("127.0.0.1", "http://127.0.0.1", port, false, null, "basic");
        baseUrl = StringUtils.prefixPort(port, "http://127.0.0.1:");
    }

    /**
     * Does nothing once the service reports itself started; otherwise it installs a fresh listener
     * on the shared binder and starts the service with the address under the "ip" extra.
     */
    public static void broadcastIp(String ip)
    {
        if (LocalServerService.started) return;
        Bundle extras = new Bundle();
        extras.putString("ip", ip);
        MiXServiceConnection lambda = LocalServerService.serviceBinder;
        lambda.listener = new DualModeCodec((byte) 15);
        ManagedService.startWithExtras(LocalServerService.class, extras, lambda);
    }

    /**
     * An unknown descriptor is ignored; close errors are swallowed by closeQuietly.
     */
    public static void closeStream(int fd)
    {
        SparseArray sparseArray = openStreams;
        synchronized (sparseArray) {
            int index = sparseArray.indexOfKey(fd);
            if (index < 0) return;
            IoUtils.closeQuietly((Closeable) sparseArray.get(fd));
        }
    }

    public static LocalServer getInstance() { return obtain(false, false, false); }
    /**
     * Unlike getInstance, this starts the server on the calling thread and skips the broadcast.
     */
    public static LocalServer obtainAndStart() { return obtain(true, true, false); }

    /**
     * Beta builds use 4857, bronze builds 34858, all others 34859.
     */
    public static int choosePort() {
        if (Addons.isBeta()) return 4857;
        return Addons.isBronze() ? 34858 : 34859;
    }

    /**
     * The argument becomes startNow while broadcast is always true, so launch(false) starts and
     * broadcasts on a background thread and launch(true) does both synchronously.
     */
    public static void launch(boolean broadcast) { obtain(true, broadcast, true); }

    public static void startPending() {
        LocalServer pending = pendingInstance;
        if (pending == null) return;
        new InterruptibleThread(new TaskRunnable((byte) 13)).start();
    }

    /**
     * Accepts three port families per build; a build that is neither beta nor bronze matches
     * 34859, 34659 and 34359. The check is a prefix match only.
     */
    public static boolean isLocalUrl(String url) {
        if (url == null) return false;
        return url.startsWith("http://127.0.0.1:" + choosePort())
            || url.startsWith("http://127.0.0.1:" + (Addons.isBeta() ? 4657 : Addons.isBronze() ? 34658 : 34659))
            || url.startsWith("http://127.0.0.1:" + (Addons.isBeta() ? 4357 : Addons.isBronze() ? 34358 : 34359));
    }

    /**
     * Starts the shared instance with a timeout of 36000 and returns it; any throwable is logged
     * and yields null, which obtain then hands back to its caller.
     */
    public static LocalServer startServer(boolean broadcast) {
        try {
            int port = choosePort();
            LocalServer server = instance;
            server.start(false, null, codec, 36000);
            AppLogger.debugTagged("LocalServer", "Started. Port: " + port + " Timeout: 36000 sec");
            if (broadcast) broadcastIp(server.baseUrl);
            return instance;
        } catch (Throwable t) {
            AppLogger.errorTagged("LocalServer", StringUtils2.stackTraceOf(t));
            return null;
        }
    }

    /**
     * With startNow the server starts while instanceLock is still held; otherwise the unstarted
     * instance is returned at once and started on a new thread.
     */
    public static LocalServer obtain(boolean start, boolean startNow, boolean broadcast) {
        LocalServer server;
        synchronized (instanceLock) {
            if (instance == null) {
                int port = choosePort();
                instance = new LocalServer(port);
            }
            if (start && !startRequested) {
                startRequested = true;
                if (startNow) return startServer(broadcast);
                new InterruptibleThread(() -> startServer(broadcast)).start();
            }
            server = instance;
        }
        return server;
    }

    @Override
    public final HttpResponse serveStream(HttpRequest request, String normalizedPath, String rawUri, java.util.Map headers, HashMap extra)
    {
        // Requests whose host differs from the bound address get 403 before any path work.
        if (!request.host.equals(bindAddress))
            return HttpResponse.createResponse("text/plain", 403, SiteSelection.statusText(403));

        String cleanedUri = StringUtils2.normalizePath(rawUri, false);
        FileEntry7 fileEntry = null;
        String sanitized = StringUtils2.getFileName(cleanedUri, false, false);
        String pathSuffix = StringUtils2.getParentPath(rawUri);
        String extension = StringUtils2.getExtension(sanitized);
        boolean isSubtitle = SUBTITLE_EXTENSIONS.contains(extension.toLowerCase(Locale.ROOT));

        // Look for the requested name next to an already registered file
        if (StringUtils2.isEmpty(extension) || isSubtitle) {
            synchronized (FileProvider.fileCache) {
                // The leading character of the request's parent path is dropped before hashing,
                // and each cached file's registered parent path is compared by hash only.
                int targetHash = StringUtils2.hashString(pathSuffix.substring(1));
                for (Object value : FileProvider.fileCache.values()) {
                    FileEntry7 parent = (FileEntry7) value;
                    try {
                        String parentSuffix = StringUtils2.getParentPath(FileProvider.registerPath(parent, false, true));
                        if (StringUtils2.hashString(parentSuffix) != targetHash) continue;
                        String resolvedUri = StringUtils2.joinPath(parent.getParentPath(), sanitized);
                        if (!parent.path.equals(resolvedUri)) {
                            FileEntry7 child = parent.getFileSystem().resolve(resolvedUri);
                            if (isSubtitle && child == null) {
                                String base = StringUtils2.stripExtension(sanitized);
                                // For a subtitle that does not exist, a name like "movie.srt" is
                                // retried as "movie.en.srt".
                                child = parent.getFileSystem().resolve(StringUtils2.joinPath(parent.getParentPath(), base + ".en." + extension));
                            }
                            // Registered sibling is served directly below
                            if (child != null) { FileProvider.registerPath(child, false, true); fileEntry = child; }
                            // The first hash match ends the search even without a sibling, leaving
                            // fileEntry null for the URI lookup below.
                            break;
                        }
                        fileEntry = parent;
                        break;
                    } catch (Throwable t) {
                        // A failure on one cached entry is logged and the loop moves on to the
                        // next.
                        AppLogger.errorFormat("LocalServer", "SERVE_SUB", StringUtils2.stackTraceOf(t));
                    }
                }
            }
        }

        if (fileEntry == null)
            fileEntry = FileProvider.getFile(IoUtils.parseUri(rawUri, true));

        if (fileEntry != null && !fileEntry.isArchive) {
            String accept = (String) headers.get("accept");
            // When the Accept header lists the entry's MIME type, the whole file is read into one
            // 200 body; a read failure returns 500 with the stack trace.
            if (accept != null && accept.contains(fileEntry.getMimeType())) {
                try {
                    InputStream stream = fileEntry.openStream(0L);
                    String formatted = ThreadUtils.formatStream(stream, fileEntry.size());
                    return HttpResponse.createResponse(fileEntry.getMimeType(), 200, formatted);
                } catch (Throwable t) {
                    return HttpResponse.createResponse("text/plain", 500, "SERVER INTERNAL ERROR: IOException: " + StringUtils2.stackTraceOf(t));
                }
            }
            // While serving on this build's main port with no service running, the address is
            // rebroadcast if the main activity is missing or paused.
            if (DeviceInfo.isEnabled() && !LocalServerService.started && baseUrl.startsWith("http://127.0.0.1:" + choosePort())) {
                BrowseGridView grid = BaseActivity.browseGrid;
                BaseActivity main = AppUtils4.mainActivity;
                if ((main != null ? main : null) == null || (main != null ? main : null).paused)
                    broadcastIp(baseUrl);
            }
            String rangeHeader = (String) headers.get("range");
            String ifNoneMatch = (String) headers.get("if-none-match");
            // Every other non-archive entry goes through the range responder, which receives the
            // Range and If-None-Match headers.
            return RangeResponder.serveRange("LocalServer", fileEntry, rangeHeader, ifNoneMatch, false, null);
        }

        if (fileEntry != null && fileEntry.isArchive) {
            String userAgent = request.userAgent;
            // Only clients whose user agent has this prefix get an HTML listing of the archive;
            // listing errors are ignored and leave an empty div, and other clients fall through to
            // the 404.
            if ((userAgent == null ? "" : userAgent).startsWith("MXPlayer")) {
                StringBuilder sb = new StringBuilder();
                try {
                    EncryptionChecker.open(fileEntry.path, null, true, true).listEntries(fileEntry.path, new StringCallback(this, sb, (byte) 4, false));
                } catch (Throwable ignored) {}
                byte[] body = StringUtils2.getBytesOrDefault("<html><body><div>" + sb + "</div></body></html>", "UTF-8");
                return new HttpResponse(200, "text/html", new ByteStream(body), body.length);
            }
        }

        StringBuilder sb = StringUtils.concatParts("UNKNOWN URI: ", rawUri, "\n");
        String ua = request.userAgent;
        AppLogger.warnTagged("LocalServer", sb.append(ua == null ? "" : ua).toString());
        // Unresolved requests are logged with their user agent and get an empty 404.
        return new HttpResponse(404, "text/plain", null, 0L);
    }

    public Uri toUri(FileEntry7 entry) { return IoUtils.parseUri(toUrl(entry), false); }

    public String toUrl(FileEntry7 entry)
    {
        String str = FileProvider.registerPath(entry, false, true);
        if (!String.valueOf(entry.uri).startsWith("content://"))
            str = android.net.Uri.encode(str, "/");
        return StringUtils2.joinPath(baseUrl, str);
    }
}

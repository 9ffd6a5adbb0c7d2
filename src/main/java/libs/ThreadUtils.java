package libs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.nio.channels.ClosedByInterruptException;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.concurrent.CancellationException;

/**
 * Thread and cancellation checks, stream reading, Base64 and display-path helpers.
 */
public abstract class ThreadUtils {
    /** The thread that runs the current script execution, if any. */
    public static InterruptibleThread executeThread;
    /** Set when a grid must build a new adapter instead of reusing its current one. */
    public static boolean forceNewAdapter;
    /** Set when a setting changed that the browser has to apply. */
    public static boolean settingsChanged;

    private static Handler mainHandler;

    // ---- threads

    public static boolean isInterrupted(Thread thread) {
        return thread != null && thread.isInterrupted();
    }

    public static boolean isCancelled(Thread thread) {
        return isInterrupted(thread);
    }

    public static boolean isInterruptedSafely(Thread thread) {
        try {
            return isInterrupted(thread);
        } catch (Throwable th) {
            return false;
        }
    }

    public static boolean isInterruptedThread(Thread thread) {
        return isInterrupted(thread);
    }

    public static boolean isStopped(Thread thread) {
        return isInterrupted(thread);
    }

    public static boolean isThreadInterrupted(Thread thread) {
        return isInterrupted(thread);
    }

    /** Throws an InterruptedIOException once the thread is interrupted. */
    public static void checkpoint(Thread thread) throws InterruptedIOException {
        if (isInterrupted(thread)) {
            throw new InterruptedIOException();
        }
    }

    public static boolean isMainThread(Thread thread) {
        return thread == Looper.getMainLooper().getThread();
    }

    public static synchronized Handler getHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    // ---- errors that stand for an interruption or cancellation, also as a cause

    public static boolean isInterruption(Throwable th) {
        for (int depth = 0; th != null && depth < 8; th = th.getCause(), depth++) {
            if (th instanceof InterruptedException || th instanceof ClosedByInterruptException
                    || th instanceof CancellationException
                    || (th instanceof InterruptedIOException && !(th instanceof java.net.SocketTimeoutException))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAbortError(Throwable th) {
        return isInterruption(th);
    }

    public static boolean isAborted(Throwable th) {
        return isInterruption(th);
    }

    public static boolean isCancellation(Throwable th) {
        return isInterruption(th);
    }

    public static boolean isIgnorable(Throwable th) {
        return isInterruption(th);
    }

    public static boolean isInterruptedError(Throwable th) {
        return isInterruption(th);
    }

    // ---- files

    public static boolean fileExists(File file) {
        return file != null && file.exists();
    }

    public static boolean isDirectory(File file) {
        return file != null && file.isDirectory();
    }

    public static boolean isFile(File file) {
        return file != null && file.isFile();
    }

    public static boolean isValidFile(File file) {
        return isFile(file) && file.length() > 0;
    }

    /** An existing or newly made directory that can be written. */
    public static boolean isUsableDir(File dir) {
        if (dir == null) {
            return false;
        }
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir.isDirectory() && dir.canWrite();
    }

    // ---- streams

    /**
     * Reads at most max bytes (max <= 0: all) with a buffer of bufferSize; closes the stream when
     * close is set, also on failure.
     */
    public static byte[] readAll(InputStream in, int bufferSize, long max, boolean close) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[Math.max(bufferSize, 512)];
            long left = max > 0 ? max : Long.MAX_VALUE;
            while (left > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                left -= n;
            }
            return out.toByteArray();
        } finally {
            if (close) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static byte[] readAll(InputStream in, int bufferSize) throws IOException {
        return readAll(in, bufferSize, 0L, true);
    }

    /** The whole stream, sized for the expected length, then closed. */
    public static byte[] readAll(InputStream in, long size) throws IOException {
        return readAll(in, (int) Math.min(Math.max(size, 512L), 65536L), 0L, true);
    }

    public static String readAll(InputStream in) throws IOException {
        return new String(readAll(in, 8192), Charset.forName("UTF-8"));
    }

    public static byte[] readAllBytes(InputStream in, long size) throws IOException {
        return readAll(in, size);
    }

    public static byte[] readBytes(InputStream in, int bufferSize) throws IOException {
        return readAll(in, bufferSize);
    }

    public static byte[] readBytes(InputStream in, int bufferSize, long max, boolean close) throws IOException {
        return readAll(in, bufferSize, max, close);
    }

    public static byte[] readLimited(InputStream in, int bufferSize, long max, boolean close) throws IOException {
        return readAll(in, bufferSize, max, close);
    }

    public static byte[] readFully(InputStream in, int bufferSize) throws IOException {
        return readAll(in, bufferSize);
    }

    public static String readString(InputStream in, int bufferSize) throws IOException {
        return new String(readAll(in, bufferSize), Charset.forName("UTF-8"));
    }

    public static String readString(InputStream in) throws IOException {
        return readString(in, 8192);
    }

    public static String readAllTextChunk(InputStream in, int bufferSize) throws IOException {
        return readString(in, bufferSize);
    }

    public static String readAllText(InputStream in, Charset charset) throws IOException {
        return readAllText(in, charset, 8192, -1, null);
    }

    /** Text of at most max bytes (max <= 0: all) in the given charset (null: UTF-8); closes the stream. */
    public static String readAllText(InputStream in, Charset charset, int bufferSize, int max, Object unused) throws IOException {
        byte[] bytes = readAll(in, bufferSize, max, true);
        return new String(bytes, charset != null ? charset : Charset.forName("UTF-8"));
    }

    public static String formatStream(InputStream in, long size) throws IOException {
        return new String(readAll(in, size), Charset.forName("UTF-8"));
    }

    // ---- Base64, flags as in android.util.Base64

    public static String encode(int flags, byte[] data) {
        return Base64.encodeToString(data, flags);
    }

    public static String base64(int flags, byte[] data) {
        return encode(flags, data);
    }

    public static String encodeBase64(int flags, byte[] data) {
        return encode(flags, data);
    }

    public static String encodeKey(int flags, byte[] data) {
        return encode(flags, data);
    }

    public static String encodeToString(int flags, byte[] data) {
        return encode(flags, data);
    }

    public static String encodeWithMode(int flags, byte[] data) {
        return encode(flags, data);
    }

    public static String toBase64(int flags, byte[] data) {
        return encode(flags, data);
    }

    public static String toHex(int flags, byte[] data) {
        return encode(flags, data);
    }

    public static String wrapLines(int flags, byte[] data) {
        return encode(flags, data);
    }

    public static byte[] decode(int flags, String text) {
        return Base64.decode(text, flags);
    }

    public static byte[] decodeBase64(int flags, String text) {
        return decode(flags, text);
    }

    public static byte[] decodeKey(int flags, String text) {
        return decode(flags, text);
    }

    public static byte[] decodeToBytes(int flags, String text) {
        return decode(flags, text);
    }

    public static byte[] toBytes(int flags, String text) {
        return decode(flags, text);
    }

    public static byte[] unwrapLines(int flags, String text) {
        return decode(flags, text);
    }

    // ---- paths for display

    /**
     * The path as shown to the user: a URL loses the password of its user info, and with decode
     * set its percent escapes are decoded.
     */
    public static String getDisplayPath(String path, boolean decode) {
        if (path == null) {
            return null;
        }
        String shown = path;
        int scheme = shown.indexOf("://");
        if (scheme > 0) {
            int start = scheme + 3;
            int slash = shown.indexOf('/', start);
            int at = shown.lastIndexOf('@', slash < 0 ? shown.length() : slash);
            if (at > start) {
                int colon = shown.indexOf(':', start);
                if (colon > 0 && colon < at) {
                    shown = shown.substring(0, colon) + shown.substring(at);
                }
            }
            if (decode) {
                shown = Uri.decode(shown);
            }
        }
        return shown;
    }

    public static String displayPath(String path, boolean decode) {
        return getDisplayPath(path, decode);
    }

    public static String toDisplayPath(String path, boolean decode) {
        return getDisplayPath(path, decode);
    }

    public static String formatPath(String path, boolean decode) {
        return getDisplayPath(path, decode);
    }

    public static String formatPath(String path) {
        return getDisplayPath(path, true);
    }

    public static String formatText(String path, boolean decode) {
        return getDisplayPath(path, decode);
    }

    /** The last name of the display path. */
    public static String getDisplayName(String path, boolean decode) {
        return StringUtils2.getFileName(getDisplayPath(path, decode), false, false);
    }

    public static String getTitle(String path) {
        return getDisplayName(path, true);
    }

    public static String shortenPath(String path, boolean decode) {
        return StringUtils2.shortenPath(getDisplayPath(path, decode));
    }

    /** A link's name for path (CallbackAdapter: Add to > Shortcut): the whole path as one file name segment. */
    public static String normalize(String path) {
        return StringUtils2.toSafeFileName(StringUtils2.normalizePath(path, false));
    }

    public static String normalizePath(String path) {
        return StringUtils2.normalizePath(path, false);
    }

    public static String unescape(String text) {
        return StringUtils2.unescapeJava(text);
    }

    /** The file name of path without its extension. */
    public static String getBaseName(String path) {
        String name = StringUtils2.getFileName(path, false, false);
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The extension after the last dot of name, "" without one; lower-cased when lower is set. */
    public static String getExtension(String name, boolean lower) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return "";
        }
        String ext = name.substring(dot + 1);
        return lower ? ext.toLowerCase(Locale.ROOT) : ext;
    }

    // ---- misc

    public static XmlElement createElement() {
        return new XmlElement();
    }

    /** Registers the receiver; from Android 13 on with the export flags (2 exported, 4 not). */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, flags);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    // ---- servers and messages

    /**
     * Stops the server service cls when running is set, else starts it with widgetId as its
     * "appWidgetId" extra (the service starts only for its own id) and path, when given, as
     * "path". The source (0 intent, 1 app, 2 settings) does not change what is done.
     */
    public static void toggleService(int widgetId, int source, Class cls, String path, boolean running) {
        if (running) {
            ManagedService.stopService(cls, null);
            return;
        }
        Bundle extras = new Bundle();
        extras.putInt("appWidgetId", widgetId);
        if (path != null && path.length() > 0) {
            extras.putString("path", path);
        }
        ManagedService.startWithExtras(cls, extras, null);
    }

    /** Starts the server service cls unless it is running already. */
    public static void startService(int widgetId, int source, Class cls, String path, boolean running) {
        if (!running) {
            toggleService(widgetId, source, cls, path, false);
        }
    }

    /**
     * The drawer row of a storage just stored (BrowseDrawerController.addStorageBookmark): path as
     * the row's data[0] (no stored uri in data[1], a folder in data[2]), label as its title, the
     * shown path under it, and the icon of a USB drive for type 4, else of a memory card.
     */
    public static ListEntry createMountEntry(String path, int type, String label) {
        return new ListEntry(StringUtils.hash(path),
                ThemeUtils.getDrawable(type == 4 ? IconRes.file_icon_drawer_usb : IconRes.file_icon_drawer_sd, false, false),
                label, getDisplayPath(path, false), new Object[]{path, null, Boolean.TRUE});
    }

    /**
     * The rows of the drawer's storage list (BrowseDrawerController.updateDrawerList): with volumes
     * a row per mounted storage volume that has no stored entry yet (createMountEntry); with entries
     * the drawer entries kept in UriDatabase section 14, in their stored order (a stored volume,
     * mode "usb" or "ext" as addStorageBookmark keeps it, gets its volume row). A section header (a folder entry, "*fldr*") is
     * listed only with sections; without them the rows under it are listed flat. A folded header
     * (isShared, or every header when fold is set) keeps the FileEntry9 items under it in its
     * children instead of listing them. Row data: {path, the section-14 key of a network entry
     * (null for a local one), Boolean.TRUE}.
     */
    public static java.util.ArrayList listMounts(boolean volumes, boolean entries, boolean sections, boolean fold) {
        java.util.ArrayList rows = new java.util.ArrayList();
        if (volumes) {
            for (Object item : AppImpl.volumeRegistry.getVolumes(true)) {
                CallerInfo volume = (CallerInfo) item;
                if (!"/".equals(volume.path) && AppImpl.zipHelper.getEntry(14, volume.path) == null) {
                    rows.add(createMountEntry(volume.path, volume.type, volume.label));
                }
            }
        }
        if (entries) {
            ListEntry header = null;
            for (Object item : new java.util.ArrayList(AppImpl.zipHelper.getRootValues())) {
                FileEntry9 entry = (FileEntry9) item;
                String key = entry.source.toString();
                if (entry.isFolder()) {
                    header = null;
                    if (sections) {
                        header = new ListEntry(StringUtils.hash(key),
                                ThemeUtils.getDrawable(IconRes.file_icon_drawer_folder, false, false),
                                entry.getLabel(), "", new Object[]{key, null, Boolean.TRUE});
                        if (fold || entry.isShared()) {
                            header.children = new java.util.ArrayList();
                        }
                        rows.add(header);
                    }
                    continue;
                }
                if (header != null && header.children != null) {
                    header.children.add(entry);
                    continue;
                }
                if ("usb".equals(entry.mode) || "ext".equals(entry.mode)) {
                    rows.add(createMountEntry(key, "usb".equals(entry.mode) ? 4 : 3, entry.getLabel()));
                    continue;
                }
                boolean local = StringUtils.isLocalPath(key);
                String path = local ? key : StringUtils.toPath(entry.source);
                String title = entry.getLabel();
                rows.add(new ListEntry(StringUtils.hash(key),
                        ThemeUtils.getDrawable(drawerIcon(key), false, false),
                        title.length() > 0 ? title : getDisplayName(path, false),
                        getDisplayPath(path, false), new Object[]{path, local || FileStateTracker.isContentMixUri(key) ? null : key, Boolean.TRUE}));
            }
        }
        return rows;
    }

    /**
     * The end of a create job (AddFilesTask, on its worker thread): on the UI thread the job's
     * dialog closes, a message (if any) is shown, a job that made nothing (last null) is reported
     * as failed, and the grid is read again so the new files show (isDir, files or folders, does not
     * change that). SaveTextTask and MetaTagTask end their jobs here too; without a browser
     * (controller null) only the dialog and the messages are handled.
     */
    public static void completeAdd(android.app.Activity activity, android.view.View button, final FileEntry7 last,
            final BaseDialog dialog, final BrowseDrawerController controller, final BrowseGridView grid,
            final String message, boolean isDir) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (message != null) {
                    ToastUtils.show(message);
                }
                if (last == null) {
                    ToastUtils.show(com.fenbemex.beta.R.string.failed);
                }
                // Callers outside the browser (no drawer) pass no controller and no grid.
                if (controller != null && grid != null) {
                    controller.refreshGrid(grid, true);
                }
            }
        });
    }

    /**
     * The drawer row of one stored storage (UriDatabase section 14), as listMounts lists it: data
     * {path, key of a network entry, Boolean.TRUE}; icon null takes the scheme's drawer icon.
     * BrowseDrawerController.showAddStorageMenu opens the storage's edit dialog from that data
     * (TaskDispatcher, when an SMB login fails). The flags and the "free" label are the row's
     * display options; the edit dialog reads only the data, so they are not applied here.
     */
    public static ListEntry buildMessage(FileEntry9 entry, android.graphics.drawable.Drawable icon, boolean option1,
            boolean option2, boolean option3, boolean option4, boolean option5, String freeLabel) {
        String key = entry.source.toString();
        boolean local = StringUtils.isLocalPath(key);
        String path = local ? key : StringUtils.toPath(entry.source);
        String title = entry.getLabel();
        return new ListEntry(StringUtils.hash(key),
                icon != null ? icon : ThemeUtils.getDrawable(drawerIcon(key), false, false),
                title.length() > 0 ? title : getDisplayName(path, false),
                getDisplayPath(path, false), new Object[]{path, local ? null : key, Boolean.TRUE});
    }

    /**
     * The "Add to" chooser over a selection (ActionBarController's add-to items, the player's add
     * to): a list dialog whose rows ItemActionListener runs by id: 0 a home screen shortcut of the
     * first entry, 1 links on the home page under the entries' names, 2 a new text file in path
     * listing them, 3 the drawer's share of them (only with a drawer), 4 links on the home page
     * under their paths.
     */
    public static void addTo(android.app.Activity activity, String path, java.util.HashSet files, BrowseDrawerController host) {
        if (files == null || files.isEmpty()) {
            return;
        }
        java.util.ArrayList items = new java.util.ArrayList();
        items.add(new ListEntry(0, LocaleHelper.getString(R.string.home_screen)));
        items.add(new ListEntry(1, LocaleHelper.getString(R.string.home)));
        items.add(new ListEntry(2, LocaleHelper.getString(R.string.text)));
        if (host != null) {
            items.add(new ListEntry(3, LocaleHelper.getString(R.string.share)));
        }
        items.add(new ListEntry(4, LocaleHelper.getString(R.string.shortcut)));
        FileEntry7 firstEntry = (FileEntry7) files.iterator().next();
        OptionDialog dialog = new OptionDialog(activity, LocaleHelper.getString(R.string.add_to), null);
        dialog.setItems(items, new ItemActionListener(items, activity, firstEntry, files, path, host), false);
        dialog.setButtonsVisible(false);
        dialog.show();
    }

    /** The drawer icon of a stored entry, by the scheme of its key. */
    private static int drawerIcon(String key) {
        String lower = key.toLowerCase(Locale.ROOT);
        if (lower.startsWith("smb://")) {
            return IconRes.file_icon_drawer_smb;
        }
        if (lower.startsWith("ftp")) {
            return IconRes.file_icon_drawer_ftp;
        }
        if (lower.startsWith("sftp://") || lower.startsWith("scp://")) {
            return IconRes.file_icon_drawer_sftp;
        }
        if (lower.startsWith("btgoep://")) {
            return IconRes.file_icon_drawer_bt;
        }
        if (lower.contains("dav") || lower.startsWith("http")) {
            return IconRes.file_icon_drawer_webdav;
        }
        return IconRes.file_icon_drawer_folder;
    }

    /**
     * Starts the server of a servers-menu row (itemId R.id.server_ftp, _sftp, _http, _smb or
     * _dlna) on path, or stops it while it runs. widgetId is the id the service answers to; null
     * takes that server's own.
     */
    public static void toggleServer(int itemId, Integer widgetId, String path) {
        Class cls;
        int id;
        boolean running;
        if (itemId == com.fenbemex.beta.R.id.server_ftp) {
            cls = com.fenbemex.services.FTPServerService.class;
            id = 132465;
            running = ServerWidgetHelper.isFtpRunning();
        } else if (itemId == com.fenbemex.beta.R.id.server_http) {
            cls = com.fenbemex.services.HTTPServerService.class;
            id = 132466;
            running = HttpServerWidget.isRunning();
        } else if (itemId == com.fenbemex.beta.R.id.server_sftp) {
            cls = com.fenbemex.services.SFTPServerService.class;
            id = 132469;
            running = SftpServerWidget.isReady();
        } else if (itemId == com.fenbemex.beta.R.id.server_smb) {
            cls = com.fenbemex.services.SMBServerService.class;
            id = 132472;
            running = ServerWidgetHelper.isSmbRunning();
        } else if (itemId == com.fenbemex.beta.R.id.server_dlna) {
            cls = com.fenbemex.services.DLNAServerService.class;
            id = 132467;
            running = ServerWidgetHelper.isDlnaRunning();
        } else {
            return;
        }
        toggleService(widgetId != null ? widgetId : id, 1, cls, path, running);
    }

    /** A message dialog with title and body over the main activity. */
    public static void showMessage(String title, String body) {
        com.fenbemex.activities.BaseActivity activity = AppUtils4.mainActivity;
        if (activity != null) {
            new MessageDialog(activity, title, body, 0).showDialog(false);
        }
    }

    /**
     * The selection menu's install (install true) or uninstall of package files, off the UI
     * thread: the installer reports each package to callback; refresh runs once all were handed
     * over.
     */
    public static void install(java.util.HashSet entries, boolean install, ResultListener2 callback, VarargsPredicate refresh) {
        PackageUtils.processInstallOrRemove(entries, install, callback);
        refresh.test(new Object[0]);
    }

    /**
     * Lists the user apps that ActionTask2 found for "set app icon" (rows with the app's package as
     * subtitle), titled by the folder they were looked up for; a tap makes the app's package the
     * folder's icon (ListItemClickListener).
     */
    public static void handleSelection(final com.fenbemex.activities.BaseActivity activity, final java.util.ArrayList items, FileEntry7 folder, BrowseDrawerController drawer) {
        final OptionDialog dialog = new OptionDialog(activity, folder == null ? null : folder.getName(), null);
        dialog.setItems(items, new ListItemClickListener(activity, items, folder, drawer), false);
        dialog.show();
    }

    /** Shows items in a list dialog with title and footer. */
    public static void handleItems(com.fenbemex.activities.BaseActivity activity, String title, java.util.ArrayList items, String footer) {
        OptionDialog dialog = new OptionDialog(activity, title, footer);
        dialog.setItems(items, null, false);
        dialog.show();
    }

    /**
     * Writes the items (FileEntry7) as an M3U playlist named name (".m3u8" added) into folder; with
     * the box checked the local server's addresses are listed instead of the paths, so other
     * devices can play it. On success the dialog closes and the new file is shown; on failure the
     * OK button is enabled again.
     */
    public static void submitName(String name, java.util.ArrayList items, String folder, android.widget.CheckBox useServer,
            final android.app.Activity activity, final android.view.View button, final MessageDialog dialog, final BrowseDrawerController controller) {
        final String path = StringUtils2.joinPath(folder, name.endsWith(".m3u8") ? name : name + ".m3u8");
        boolean written = false;
        java.io.OutputStream out = null;
        try {
            boolean server = useServer != null && useServer.isChecked();
            StringBuilder text = new StringBuilder("#EXTM3U\n");
            for (Object item : items) {
                FileEntry7 entry = (FileEntry7) item;
                text.append("#EXTINF:-1,").append(entry.getName()).append('\n');
                text.append(server ? String.valueOf(LocalServer.getInstance().toUri(entry)) : entry.path).append('\n');
            }
            out = SdFileSystem.openWrite(new File(path), false);
            out.write(text.toString().getBytes(Charsets2.DEFAULT));
            written = true;
        } catch (Throwable th) {
            AppLogger.errorTagged("PLAYLIST", StringUtils2.describeMessage(th));
        } finally {
            IoUtils.closeQuietly(out);
        }
        final boolean done = written;
        activity.runOnUiThread(() -> {
            if (done) {
                dialog.dismiss();
                controller.openCreatedEntry(path, false, true);
            } else {
                button.setEnabled(true);
                ToastUtils.show(activity, com.fenbemex.beta.R.string.failed, 0, false);
            }
        });
    }

    /**
     * Renames entry to the name typed in nameInput, on a worker thread: progressView shows while
     * it runs, statusView tells the outcome, and the grid is reloaded after a rename.
     */
    public static void applyEdit(final android.app.Activity activity, com.fenbemex.widgets.MiEditText nameInput, final BrowseGridView grid,
            final FileEntry7 entry, final com.fenbemex.widgets.MiTextView progressView, final com.fenbemex.widgets.MiTextView statusView) {
        final String name = nameInput.getText().toString().trim();
        progressView.setVisibility(android.view.View.VISIBLE);
        new InterruptibleThread(() -> {
            FileEntry7 renamed = null;
            try {
                if (!name.isEmpty() && !name.equals(entry.getName())) {
                    renamed = entry.getFileSystem().rename(entry, name);
                }
            } catch (Throwable th) {
                AppLogger.errorTagged("RENAME", StringUtils2.describeMessage(th));
            }
            final boolean ok = renamed != null;
            activity.runOnUiThread(() -> {
                progressView.setVisibility(android.view.View.GONE);
                statusView.setText(ok ? com.fenbemex.beta.R.string.done : com.fenbemex.beta.R.string.failed);
                if (ok && activity instanceof com.fenbemex.activities.BrowseActivity) {
                    ((com.fenbemex.activities.BrowseActivity) activity).drawer.refreshGrid(grid, true);
                }
            });
        }).start();
    }

    /**
     * Runs the script at path in a Termux session (ActionCommand mode 1); with useShell it goes
     * through "sh". The session stays open on a login shell afterwards.
     */
    public static void executeScript(boolean useShell, String name, String path) {
        AppLogger.infoTagged("Script", name + " > " + path);
        new InterruptibleThread(new ActionCommand("com.termux", useShell, "sh '" + path.replace("'", "'\\''") + "'")).start();
    }

    /**
     * Shares the local server's http links of the entries (one a line) as text; the server is
     * started when it is not running. folder is the folder they were picked in.
     */
    public static void shareLocalLink(java.util.Set entries, String folder) {
        LocalServer server = LocalServer.obtainAndStart();
        StringBuilder links = new StringBuilder();
        for (Object o : entries) {
            if (links.length() > 0) {
                links.append('\n');
            }
            links.append(server.toUrl((FileEntry7) o));
        }
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, links.toString());
        android.content.Intent chooser = android.content.Intent.createChooser(intent, LocaleHelper.getString(com.fenbemex.beta.R.string.share));
        chooser.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils4.appContext.startActivity(chooser);
    }

    /**
     * Android/data and Android/obb can't be granted as a document tree on this system: with
     * Shizuku allowed its service is bound so the next try reads them through it; otherwise the
     * user is told which setting opens them.
     */
    public static void requestDataAccess(com.fenbemex.activities.BaseActivity activity) {
        if (AppImpl.storage.isShizuku()) {
            ShizukuManager.bindUserService();
        } else if (activity != null) {
            ToastUtils.show(activity, LocaleHelper.getString(com.fenbemex.beta.R.string.settings_allow_shizuku), 1, false);
        }
    }
}

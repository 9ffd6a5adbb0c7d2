package libs;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;

import java.net.URL;
import java.util.Locale;
import java.util.regex.Matcher;

/**
 * Base of the row listeners that dialogs, popups and adapters call with a view and a position.
 * A picked row arrives at onItemClick and runs on through onClick, onDialogButton and
 * launchItem, so a subclass overrides the one it means. The statics hold the fingerprint sensor
 * registry, the FTP server's log lines and a few URL and parcel helpers.
 */
public abstract class AbstractBase implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public void onItemClick(View view, int position) {
        onClick(view, position);
    }

    public void onClick(View view, int position) {
        onDialogButton(view, position);
    }

    public void onDialogButton(View view, int which) {
        launchItem(view, which);
    }

    public void launchItem(View view, int position) {
    }

    /** True when the long press was used. */
    public boolean onItemLongClick(View view, int position) {
        return false;
    }

    /** Fills a row view for the position. */
    public void bind(View view, int position) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onItemClick(view, position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return onItemLongClick(view, position);
    }

    // Fingerprint sensor: the biometric prompt from API 28, else the fingerprint service check.

    private static BiometricReprintModule biometricModule;
    private static ConverterPair fingerprintModule;

    /** Forgets the sensor modules; register picks them again. */
    public static synchronized void init() {
        biometricModule = null;
        fingerprintModule = null;
    }

    public static synchronized void register(AppImpl app, LoadCallback logger) {
        if (Build.VERSION.SDK_INT >= 28) {
            biometricModule = new BiometricReprintModule(app, logger);
        } else {
            fingerprintModule = new ConverterPair(app, logger);
        }
    }

    /**
     * Queues a job that fetches the URLs (http entries) with the given action, 1 being a copy,
     * into targetDir, and starts it. fileMode is the overwrite mode by name (ActionNames.modeName),
     * folderMode the one for folders.
     */
    public static int startDownload(int action, java.util.Set urls, String targetDir, long queuedSize, String fileMode,
            int folderMode, ConnectionSettings settings, Object extra, java.util.Properties options) {
        java.util.LinkedHashSet items = new java.util.LinkedHashSet();
        for (Object url : urls) {
            String path = (String) url;
            items.add(FileEntry7.create(path, "", EncryptionChecker.get(path), false));
        }
        ActionNames engine = AppImpl.cacheManager;
        int id = engine.addTask(items, action, null, null, false);
        engine.setTarget(id, targetDir, queuedSize, EncryptionChecker.get(targetDir), null, settings, extra,
                options != null ? options : new java.util.Properties(), null);
        ArchiveJob job = engine.findJob(id);
        job.phaseA = ActionNames.modeOrdinal(fileMode);
        job.phaseB = folderMode;
        engine.startTask(job);
        return id;
    }

    /** True when the device has a sensor that a registered module can use. */
    public static synchronized boolean isAvailable() {
        if (biometricModule != null) {
            return biometricModule.isHardwarePresent();
        }
        return fingerprintModule != null && fingerprintModule.isHardwareDetected();
    }

    /**
     * Asks the registered sensor module for a finger; the result goes to callback (its state is the
     * AlertDialogBuilder that waits) until signal is cancelled.
     */
    public static synchronized void authenticate(CancelableSignal signal, TaggedHolder callback) {
        if (biometricModule != null) {
            biometricModule.authenticate(signal, callback);
        } else if (fingerprintModule != null) {
            fingerprintModule.authenticate(signal, callback);
        }
    }

    /** True when at least one fingerprint is enrolled. */
    public static synchronized boolean isEnabled() {
        if (biometricModule != null) {
            return biometricModule.hasEnrolledFingerprints();
        }
        return fingerprintModule != null && fingerprintModule.hasEnrolledFingerprints();
    }

    // FTP server log lines.

    private static final String FTP_TAG = "FTPServer";

    public static void log(String message) {
        AppLogger.debugTagged(FTP_TAG, message);
    }

    public static void info(String message) {
        AppLogger.infoTagged(FTP_TAG, message);
    }

    public static void logInfo(String message) {
        AppLogger.infoTagged(FTP_TAG, message);
    }

    public static void warn(String message) {
        AppLogger.warnTagged(FTP_TAG, message);
    }

    public static void logError(String message) {
        AppLogger.errorTagged(FTP_TAG, message);
    }

    // URLs.

    /** The host of an absolute URL, or "" when it has none or does not parse. */
    public static String getHost(String url) {
        try {
            return new URL(url).getHost();
        } catch (Exception e) {
            return "";
        }
    }

    public static String hostOf(String url) {
        return getHost(url);
    }

    /** The port of an absolute URL, the protocol's default when it names none, else 80. */
    public static int getPort(String url) {
        try {
            URL u = new URL(url);
            int port = u.getPort();
            if (port == -1) {
                port = u.getDefaultPort();
            }
            return port == -1 ? 80 : port;
        } catch (Exception e) {
            return 80;
        }
    }

    /**
     * The server-relative form of a URL: an absolute URL gives its path (and query when
     * withQuery), a relative one gains a leading slash.
     */
    public static String normalizeUrl(String url, boolean withQuery) {
        if (url == null) {
            return null;
        }
        try {
            URL u = new URL(url);
            String path = u.getPath();
            if (path.length() == 0) {
                path = "/";
            }
            String query = u.getQuery();
            return withQuery && query != null ? path + "?" + query : path;
        } catch (Exception e) {
            return url.startsWith("/") ? url : "/" + url;
        }
    }

    // Button sets: the menus whose buttons the settings reorder and hide. The stored menu orders
    // name a set by its number, the code by its menu resource; set 13 is the settings page list.

    private static final int[][] BUTTON_SETS = {
            {R.menu.main_menu, R.string.buttons_main_bar}, {R.menu.action_menu, R.string.buttons_action_menu},
            {R.menu.action_bar, R.string.buttons_action_bar}, {R.menu.tool_bar, R.string.buttons_tool_bar},
            {R.menu.select_menu, R.string.buttons_select_menu}, {R.menu.bookmark_menu, R.string.bookmarks},
            {R.menu.servers_menu, R.string.servers}, {R.menu.tab_menu, R.string.buttons_tab_menu},
            {R.menu.view_menu, R.string.view}, {R.menu.sort_menu, R.string.sort},
            {R.menu.add_menu, R.string.add}, {R.menu.net_list, R.string.network},
            {R.menu.dotfile_menu, R.string.dotfile}, {R.layout.settings_list, R.string.buttons_settings},
            {R.menu.editor_text_menu, R.string.editor_text}, {R.menu.editor_code_menu, R.string.editor_code},
            {R.menu.key_bar, R.string.key_bar}, {R.menu.reader_menu, R.string.ebook_reader},
            {R.menu.gallery_menu, R.string.image_viewer}, {R.menu.font_menu, R.string.font_viewer},
            {R.menu.viewer_html, R.string.html_viewer}, {R.menu.breadcrumb_menu, R.string.buttons_breadcrumb},
            {R.menu.localizer_menu, R.string.localizer}};

    /** The menu resource of button set n. */
    public static int getButtonKey(int set) {
        return BUTTON_SETS[set][0];
    }

    /** The number of the button set whose menu resource is menuId, or -1. */
    public static int getButtonSet(int menuId) {
        for (int i = 0; i < BUTTON_SETS.length; i++) {
            if (BUTTON_SETS[i][0] == menuId) {
                return i;
            }
        }
        return -1;
    }

    public static String getButtonTitle(int set) {
        return LocaleHelper.getString(BUTTON_SETS[set][1]);
    }

    // Parcels.

    /** Reads an object written as a presence flag and the object, or null when the flag is 0. */
    public static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
        return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
    }

    // File list filter.

    /**
     * Matches a name against the keyword, by the regular expression in matcher for mode 4 and
     * else case-insensitively as its prefix (1), suffix (2), whole name (3) or a substring, and
     * records the matched range on the entry.
     */
    public static boolean matches(String name, String keyword, Matcher matcher, int mode, FileEntry7 entry) {
        if (name == null) {
            return false;
        }
        int start;
        int length;
        if (mode == 4 && matcher != null) {
            matcher.reset(name);
            if (!matcher.find()) {
                return false;
            }
            start = matcher.start();
            length = matcher.end() - start;
        } else {
            if (keyword == null) {
                return false;
            }
            String lower = name.toLowerCase(Locale.ROOT), key = keyword.toLowerCase(Locale.ROOT);
            start = mode == 2 ? (lower.endsWith(key) ? lower.length() - key.length() : -1) : lower.indexOf(key);
            if (start < 0 || (mode == 1 && start != 0) || (mode == 3 && !lower.equals(key))) {
                return false;
            }
            length = keyword.length();
        }
        entry.matchStart = start;
        entry.matchLength = length;
        entry.matchEnd = start + length;
        return true;
    }

    // File search: the job of a "folder/?text=..." address (PathUtils.handleUri).

    /**
     * Walks each root folder (and, when recursive, every folder below) through its file system,
     * hands each folder entered to listener.openFolder and each entry that passes the filters to
     * listener.onSelect. Name modes: 1 prefix, 2 suffix, 3 whole name, 4 regular expression, else
     * substring; insensitive ignores case. type 8192 keeps files only, 8388608 folders only,
     * 1048576 both, any other value the entries of that kind. before and smaller are exclusive
     * upper bounds and after and bigger inclusive lower bounds; a value of 0 or less is no bound.
     * content also accepts files whose text holds the keyword. A null or empty keyword matches
     * every name. The other options (replace, archive, metadata, print) are not used by the walk.
     */
    public static void startTask(java.util.List roots, String text, String replace, boolean recursive, boolean insensitive,
                                 int mode, long type, long before, long after, long bigger, long smaller, boolean content,
                                 boolean archive, boolean metadata, FileActionListener listener, boolean print) {
        java.util.regex.Pattern pattern = null;
        if (mode == 4 && !StringUtils2.isEmpty(text)) {
            pattern = java.util.regex.Pattern.compile(text, insensitive ? java.util.regex.Pattern.CASE_INSENSITIVE : 0);
        }
        for (Object root : roots) {
            searchFolder((FileEntry7) root, text, recursive, insensitive, mode, type, before, after, bigger, smaller, content, pattern, listener);
        }
    }

    private static void searchFolder(FileEntry7 folder, final String text, final boolean recursive, final boolean insensitive,
                                     final int mode, final long type, final long before, final long after, final long bigger,
                                     final long smaller, final boolean content, final java.util.regex.Pattern pattern,
                                     final FileActionListener listener) {
        listener.openFolder(folder);
        folder.getFileSystem().listEntries(folder.path, new TypeProbe() {
            @Override
            public boolean isVpType(FileEntry7 entry) {
                if (Thread.currentThread().isInterrupted()) {
                    return true;
                }
                if (searchMatches(entry, text, insensitive, mode, type, before, after, bigger, smaller, content, pattern)) {
                    listener.onSelect(entry);
                }
                if (recursive && entry.isDirectory && !entry.isLink()) {
                    searchFolder(entry, text, true, insensitive, mode, type, before, after, bigger, smaller, content, pattern, listener);
                }
                return false;
            }
        });
    }

    private static boolean searchMatches(FileEntry7 entry, String text, boolean insensitive, int mode, long type, long before,
                                         long after, long bigger, long smaller, boolean content, java.util.regex.Pattern pattern) {
        if ((type == 8192L && entry.isDirectory) || (type == 8388608L && !entry.isDirectory)
                || (type != 8192L && type != 8388608L && type != 1048576L && type > 0L && entry.kind != type)) {
            return false;
        }
        if ((before > 0L && entry.lastModified >= before) || (after > 0L && entry.lastModified < after)) {
            return false;
        }
        long size = entry.isDirectory ? entry.folderSize : entry.size;
        if ((smaller > 0L && size >= smaller) || (bigger > 0L && size < bigger)) {
            return false;
        }
        if (StringUtils2.isEmpty(text)) {
            return true;
        }
        String name = insensitive ? entry.getLowerName() : entry.getName();
        String key = insensitive ? text.toLowerCase(Locale.ROOT) : text;
        boolean named;
        switch (mode) {
            case 1:
                named = name.startsWith(key);
                break;
            case 2:
                named = name.endsWith(key);
                break;
            case 3:
                named = name.equals(key);
                break;
            case 4:
                named = pattern.matcher(entry.getName()).find();
                break;
            default:
                named = name.contains(key);
                break;
        }
        return named || (content && !entry.isDirectory && contentHolds(entry, key, insensitive));
    }

    private static boolean contentHolds(FileEntry7 entry, String key, boolean insensitive) {
        java.io.BufferedReader reader = null;
        try {
            reader = new java.io.BufferedReader(new java.io.InputStreamReader(entry.openStream(0L), Charsets2.UTF8));
            for (String line; (line = reader.readLine()) != null; ) {
                if ((insensitive ? line.toLowerCase(Locale.ROOT) : line).contains(key)) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
        } finally {
            IoUtils.closeQuietly(reader);
        }
        return false;
    }

    /** A short silent MP3: six MPEG-1 layer III frames (128 kbit/s, 44.1 kHz) and padding. */
    public static final byte[] data = new byte[2509];

    static {
        for (int frame = 0; frame < 6; frame++) {
            int at = frame * 417;
            data[at] = (byte) 0xFF;
            data[at + 1] = (byte) 0xFB;
            data[at + 2] = (byte) 0x90;
            data[at + 3] = (byte) 0x64;
        }
    }

    /**
     * Walks the roots and hands every entry that matches to handler (openMatchingDocument, which
     * applies the query), telling it after each folder (openDocument, which may stop the walk).
     * name: a part of the name (any case) or null; recursive: into subfolders; hidden: with
     * dot names; maxCount: at most that many entries; minSize/maxSize and after/before
     * (modification times): 0 for no bound. The other flags are not used here.
     */
    public static void search(java.util.ArrayList roots, String name, Object extensions, boolean recursive, boolean hidden, int depth,
            long maxCount, long minSize, long maxSize, long after, long before, boolean regex, boolean caseSensitive,
            boolean contents, DocumentHandler handler, boolean foldersOnly) throws InterruptedException {
        java.util.ArrayDeque<FileEntry7> folders = new java.util.ArrayDeque<>();
        for (Object root : roots) {
            if (root != null) {
                folders.add((FileEntry7) root);
            }
        }
        long found = 0;
        String part = name == null ? null : name.toLowerCase(Locale.ROOT);
        while (!folders.isEmpty() && found < maxCount) {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            FileEntry7 folder = folders.poll();
            for (Object child : folder.getFileSystem().listChildren(folder.path)) {
                FileEntry7 entry = (FileEntry7) child;
                String entryName = entry.getName();
                if (!hidden && entryName.startsWith(".")) {
                    continue;
                }
                if (entry.isDirectory && recursive) {
                    folders.add(entry);
                }
                boolean matches = (part == null || entryName.toLowerCase(Locale.ROOT).contains(part))
                        && (minSize <= 0 || entry.size >= minSize) && (maxSize <= 0 || entry.size <= maxSize)
                        && (after <= 0 || entry.lastModified >= after) && (before <= 0 || entry.lastModified <= before);
                if (matches && found < maxCount) {
                    found++;
                    handler.openMatchingDocument(entry);
                }
            }
            handler.openDocument(folder);
        }
    }
}

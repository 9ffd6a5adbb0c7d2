package libs;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import com.fenbemex.AppImpl;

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

    // Parcels.

    /** Reads an object written as a presence flag and the object, or null when the flag is 0. */
    public static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
        return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
    }

    // File list filter.

    /**
     * Matches a name against the keyword, by the regular expression in matcher for mode 4 and
     * else as a case-insensitive substring, and records the matched range on the entry.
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
            start = name.toLowerCase(Locale.ROOT).indexOf(keyword.toLowerCase(Locale.ROOT));
            if (start < 0) {
                return false;
            }
            length = keyword.length();
        }
        entry.matchStart = start;
        entry.matchLength = length;
        entry.matchEnd = start + length;
        return true;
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
}

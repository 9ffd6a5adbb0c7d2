package libs;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The file-type icon registry (AppImpl.fileTypeRegistry): the file_icon_* drawable of an
 * extension, and an entry's icon as a bitmap (an APK's own app icon where it can be read).
 * iconMap holds the drawable ids by StringUtils2.hashString of the lower-case extension.
 */
public final class FileTypeIcons {

    public final SparseIntArray iconMap = new SparseIntArray();
    /** Icon loads in progress. */
    private final AtomicInteger loading = new AtomicInteger();

    public FileTypeIcons() {
        put(IconRes.file_icon_apk, "apk", "apks", "xapk", "apkm");
        put(IconRes.file_icon_7z, "7z");
        put(IconRes.file_icon_rar, "rar", "cbr");
        put(IconRes.file_icon_pdf, "pdf");
        put(IconRes.file_icon_doc, "doc", "docx", "dotx", "docm", "odt", "rtf", "wpd");
        put(IconRes.file_icon_excel, "xls", "xlsx", "xlsm", "ods", "csv", "tsv");
        put(IconRes.file_icon_ppoint, "ppt", "pptx", "pps", "ppsx", "odp");
        put(IconRes.file_icon_epub, "epub", "mobi", "azw", "azw3", "fb2", "djvu");
        put(IconRes.file_icon_playlist, "m3u", "m3u8", "pls", "xspf", "wpl");
        put(IconRes.file_icon_raw, "dng", "cr2", "cr3", "nef", "arw", "orf", "rw2", "raf", "pef", "srw");
        put(IconRes.file_icon_db, "db", "sqlite", "sqlite3", "db3");
        put(IconRes.file_icon_font, "ttf", "otf", "ttc", "woff", "woff2");
        put(IconRes.file_icon_key, "key", "pem", "crt", "cer", "der", "p12", "pfx", "jks", "bks", "ppk", "pub", "asc");
        put(IconRes.file_icon_encrypted, "aes", "enc", "gpg", "pgp", "crypt", "ecrypt");
        put(IconRes.file_icon_torrent, "torrent");
        put(IconRes.file_icon_swf, "swf");
        put(IconRes.file_icon_theme, "mit", "mil");
        put(IconRes.file_icon_system, "so", "dll", "sys", "ko", "img", "bin", "odex", "oat", "dex");
        put(IconRes.file_icon_sym, "lnk", "url", "desktop", "webloc");
    }

    private void put(int icon, String... extensions) {
        for (String ext : extensions) {
            this.iconMap.put(StringUtils2.hashString(ext), icon);
        }
    }

    /** The drawable id for an extension: a listed one, else by its kind, else the default icon. */
    public int getIconRes(String ext) {
        if (StringUtils2.isEmpty(ext)) {
            return IconRes.file_icon_default;
        }
        String e = ext.toLowerCase(Locale.ROOT);
        int icon = this.iconMap.get(StringUtils2.hashString(e));
        if (icon > 0) {
            return icon;
        }
        if (MimeTypes.isImage(e)) {
            return IconRes.file_icon_image;
        }
        if (MimeTypes.isVideo(e)) {
            return IconRes.file_icon_video;
        }
        if (MimeTypes.isAudioExt(e) || MimeTypes.isMedia(e)) {
            return IconRes.file_icon_audio;
        }
        if (MimeTypes.ARCHIVE_EXTENSIONS.contains(e)) {
            return IconRes.file_icon_archive;
        }
        if (MimeTypes.isScript(e) || MimeTypes.isSourceCode(e)) {
            return IconRes.file_icon_script;
        }
        if (MimeTypes.isMarkup(e)) {
            return IconRes.file_icon_markup;
        }
        if (MimeTypes.isPlainText(e) || MimeTypes.textExtensions.contains(e)) {
            return IconRes.file_icon_read;
        }
        return IconRes.file_icon_default;
    }

    /** The extension's icon; copy gives a drawable of its own that the caller may change. */
    public Drawable getIcon(String ext, boolean copy) {
        return ThemeUtils.getDrawable(getIconRes(ext), false, copy);
    }

    public Drawable getTypeIcon(String ext, boolean copy) {
        return getIcon(ext, copy);
    }

    /**
     * The entry's icon as a bitmap: a folder's or the icon of key (an extension, "dir" for
     * folders); with appIcon, a local APK gives its own app icon when the package can be read.
     */
    public Bitmap loadIcon(Object owner, FileEntry7 entry, String key, boolean large, boolean appIcon) {
        this.loading.incrementAndGet();
        try {
            if (entry != null && entry.isDirectory || "dir".equals(key)) {
                return ThemeUtils.decodeResourceBitmap(IconRes.file_icon_drawer_folder, null, false);
            }
            if (appIcon && entry != null && entry.isLocal && "apk".equalsIgnoreCase(entry.ext)) {
                Bitmap bitmap = packageIcon(entry.path);
                if (bitmap != null) {
                    return bitmap;
                }
            }
            return ThemeUtils.decodeResourceBitmap(getIconRes(key != null ? key : entry != null ? entry.ext : null), null, false);
        } finally {
            this.loading.decrementAndGet();
        }
    }

    private static Bitmap packageIcon(String path) {
        try {
            PackageManager pm = AppUtils4.appContext.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(path, 0);
            if (info == null || info.applicationInfo == null) {
                return null;
            }
            ApplicationInfo app = info.applicationInfo;
            // The archive's resources are found through its own path.
            app.sourceDir = path;
            app.publicSourceDir = path;
            Drawable icon = app.loadIcon(pm);
            return ImageUtils.drawableToBitmap(icon, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        } catch (Throwable th) {
            Logger3.info("ICONS", StringUtils.describe(th));
            return null;
        }
    }

    /** Whether an icon is being loaded now. */
    public boolean isActive() {
        return this.loading.get() > 0;
    }
}

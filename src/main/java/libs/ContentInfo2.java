package libs;

import android.content.pm.ApplicationInfo;

/**
 * What is known about a file or folder beyond its name and size: the media tags, size or text
 * preview shown with it, an app's package details, a folder's counts by type, or a DLNA item's
 * artist, album art and date. Numbers meant for display are kept as localized text.
 */
public class ContentInfo2 {
    public String id, title, artist, album, year, genre, duration, bitrate;
    public String resolution, latitude, longitude, width, height;
    /** Second line of a preview, such as an app's version. */
    public String details;
    /** DLNA: the date, the size text, the genre, the artist and the album art URL. */
    public String summary, sizeText, author, host, iconUrl;
    /** Apps: the package name and the version. */
    public String subtitle, tag, packageName, extension, rawSpec;
    /** Media-store rows: "parent|group|id|original" ids, the original name and the hash. */
    public String ids, originalName, hash, timeStamp, geo, folderPath;
    /** Video: the value that follows the duration (0 when not read). */
    public int rotation;
    public boolean isApk, isSystem, secure, enabled;
    public ApplicationInfo appInfo;
    /** Apps: app, cache and data bytes. */
    public long length, offset, sizeBytes;
    /** A folder's files by type. */
    public int imageCount, videoCount, audioCount, docCount, archiveCount, apkCount, extraCount;
    public long imageSize, videoSize, audioSize, docSize, archiveSize, apkSize;
    /** Storage summary: total bytes and count of six groups. */
    public long firstTotal, secondTotal, thirdTotal, fourthTotal, fifthTotal, sixthTotal;
    public int firstCount, secondCount, thirdCount, fourthCount, fifthCount, sixthCount;

    public ContentInfo2() {
    }

    /** A one-line preview: a text excerpt, an archive's first entry or an app's label. */
    public ContentInfo2(String title) {
        this.title = title;
    }

    /** Audio tags. */
    public ContentInfo2(String id, String title, String artist, String album, String year, String genre, String duration, String bitrate) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.genre = genre;
        this.duration = duration;
        this.bitrate = bitrate;
    }

    /** Video tags and place. */
    public ContentInfo2(String id, String title, String artist, String album, String resolution, String latitude, String longitude, String duration, int rotation) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.resolution = resolution;
        this.latitude = latitude;
        this.longitude = longitude;
        this.duration = duration;
        this.rotation = rotation;
    }

    /** Image size. */
    public ContentInfo2(String id, int width, String title, int height) {
        this.id = id;
        this.title = title;
        this.width = LocaleHelper.formatPlainNumber(width);
        this.height = LocaleHelper.formatPlainNumber(height);
        this.resolution = LocaleHelper.localizeDigits(width + " \u00d7 " + height);
    }

    /**
     * Adds info to the entry's media info: the entry takes it when it has none, else each value
     * the entry lacks is taken from info.
     */
    public static void mergeWith(FileEntry7 entry, ContentInfo2 info) {
        if (info == null) {
            return;
        }
        if (!(entry.mediaInfo instanceof ContentInfo2)) {
            entry.mediaInfo = info;
            return;
        }
        ContentInfo2 own = (ContentInfo2) entry.mediaInfo;
        own.id = own.id != null ? own.id : info.id;
        own.title = own.title != null ? own.title : info.title;
        own.details = own.details != null ? own.details : info.details;
        own.artist = own.artist != null ? own.artist : info.artist;
        own.album = own.album != null ? own.album : info.album;
        own.year = own.year != null ? own.year : info.year;
        own.genre = own.genre != null ? own.genre : info.genre;
        own.duration = own.duration != null ? own.duration : info.duration;
        own.bitrate = own.bitrate != null ? own.bitrate : info.bitrate;
        own.resolution = own.resolution != null ? own.resolution : info.resolution;
        own.width = own.width != null ? own.width : info.width;
        own.height = own.height != null ? own.height : info.height;
        own.latitude = own.latitude != null ? own.latitude : info.latitude;
        own.longitude = own.longitude != null ? own.longitude : info.longitude;
    }
}

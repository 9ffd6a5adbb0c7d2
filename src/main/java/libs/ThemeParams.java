package libs;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The player's current queue item (PermissionHelper.currentItem), made by selectItem and filled
 * with metadata and subtitles while it plays.
 */
public final class ThemeParams {
    public FileEntry7 entry;
    /** Position in the queue, and the same as "3/5" text for the notification. */
    public int index;
    public String label;
    public String title;
    public String artist;
    public String album;
    /** Milliseconds; -1 until known. */
    public long duration;
    public boolean isLocalhost;
    public boolean isContent;
    public boolean isCached;
    /**
     * Subtitle files found beside the item, by track (language tag), each by extension. Null until
     * the folder has been listed once.
     */
    public LinkedHashMap<SubtitleTrack, Map<String, FileEntry7>> subtitles;
    /** The parsed subtitle now shown; null when there is none. */
    public SubtitleDocument subtitle;
}

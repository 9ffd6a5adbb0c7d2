/*
 * Holds descriptive metadata for a file entry, such as labels, host, icon, dimensions, version
 * texts and many numeric ids. Several constructors fill different subsets, and mergeWith installs
 * a new instance on a FileEntry7 while inheriting every unset field from the one it replaces.
 */
package libs;

import android.content.pm.ApplicationInfo;

public final class FileMeta {
    public long bundleId;
    public long contextId;
    public long dataId;
    public long intentId;
    public long itemId;
    public int listId;
    public int mapId;
    public int objectId;
    public long resultId;
    public int setId;
    public int stringId;
    public int viewId;
    public String title;
    public String tag;
    public boolean enabled;
    public ApplicationInfo appInfo;
    public boolean secure;
    public String summary;
    public long sizeBytes;
    public long offset;
    public long length;
    public String rawSpec;
    public String key;
    public String label;
    public int width;
    public int height;
    public String widthText;
    public String heightText;
    public String host;
    public String iconUrl;
    public String description;
    public String author;
    public String version;
    public String versionInfo;
    public String subtitle;
    public String category;
    public String extra;

    /**
     * The width argument is a size spec such as "1920 x 1080" rather than a number. The int height
     * argument is not read; the dimensions come from the spec.
     */
    public FileMeta(String key, String label, String host, String iconUrl, String width, String category, String extra, String version, int height) {
        this.key = key;
        this.label = label;
        this.host = host;
        this.iconUrl = iconUrl;
        if (!StringUtils2.isEmpty(width)) {
            String languageTag = LocaleHelper.localeTag;
            if (!StringUtils2.isEmpty(width)) {
                // Unifying "*", lowercase "x" and spaces into "×" lets "1920 x 1080" and
                // "1920*1080" both become "1920×1080". Uppercase "X" is not converted.
                width = width.replace("*", "×").replace("x", "×").replace(" ", "");
            }
            String[] parts = width.split("×");
            // Only a spec with exactly one separator sets the dimensions, so "1920" or "1×2×3"
            // leave width and height at 0 but still produce a subtitle.
            if (parts.length == 2) {
                // parseIntOr yields 0 for non-numeric text, and Math.max clamps negatives to 0.
                // For example, "-5×abc" gives width 0 and height 0.
                this.width = Math.max(0, AppUtils4.parseIntOr(0, parts[0]));
                this.height = Math.max(0, AppUtils4.parseIntOr(0, parts[1]));
            }
            // With the example "1920×1080", the subtitle becomes "1920 × 1080", passed through
            // digit localisation.
            this.subtitle = LocaleHelper.localizeDigits(width.replace("×", " × "));
        } else {
            this.subtitle = null;
        }
        this.category = category;
        this.extra = extra;
        this.version = LocaleHelper.localizeDigits(version);
    }

    /**
     * The update becomes provider.meta first, and its unset fields are then filled from the
     * previous meta. Unset means null for references, false for booleans, 0 for numbers, and 0 or
     * less for width and height. A merge therefore cannot clear a field to null, false or 0 while
     * the older meta holds a value.
     */
    public static void mergeWith(FileEntry7 provider, FileMeta update) {
        // A null update returns early, leaving the provider's current meta in place.
        if (update == null) {
            return;
        }
        // The cast requires provider.meta to be a FileMeta or null.
        FileMeta existing = (FileMeta) provider.meta;
        provider.meta = update;
        if (existing != null) {
            if (update.title == null) update.title = existing.title;
            if (update.key == null) update.key = existing.key;
            if (update.label == null) update.label = existing.label;
            if (update.host == null) update.host = existing.host;
            if (update.iconUrl == null) update.iconUrl = existing.iconUrl;
            if (update.description == null) update.description = existing.description;
            if (update.author == null) update.author = existing.author;
            if (update.version == null) update.version = existing.version;
            if (update.versionInfo == null) update.versionInfo = existing.versionInfo;
            if (update.appInfo == null) update.appInfo = existing.appInfo;
            if (update.tag == null) update.tag = existing.tag;
            // For booleans, a true value in the existing meta wins over a false in the update.
            if (!update.enabled) update.enabled = existing.enabled;
            if (!update.secure) update.secure = existing.secure;
            if (update.subtitle == null) update.subtitle = existing.subtitle;
            if (update.category == null) update.category = existing.category;
            if (update.extra == null) update.extra = existing.extra;
            if (update.rawSpec == null) update.rawSpec = existing.rawSpec;
            if (update.width <= 0) update.width = existing.width;
            if (update.height <= 0) update.height = existing.height;
            if (update.widthText == null) update.widthText = existing.widthText;
            if (update.heightText == null) update.heightText = existing.heightText;
            if (update.summary == null) update.summary = existing.summary;
            if (update.sizeBytes == 0) update.sizeBytes = existing.sizeBytes;
            if (update.offset == 0) update.offset = existing.offset;
            if (update.length == 0) update.length = existing.length;
            if (update.objectId == 0) update.objectId = existing.objectId;
            if (update.stringId == 0) update.stringId = existing.stringId;
            if (update.listId == 0) update.listId = existing.listId;
            if (update.mapId == 0) update.mapId = existing.mapId;
            if (update.setId == 0) update.setId = existing.setId;
            if (update.viewId == 0) update.viewId = existing.viewId;
            if (update.contextId == 0) update.contextId = existing.contextId;
            if (update.intentId == 0) update.intentId = existing.intentId;
            if (update.bundleId == 0) update.bundleId = existing.bundleId;
            if (update.resultId == 0) update.resultId = existing.resultId;
            if (update.dataId == 0) update.dataId = existing.dataId;
            if (update.itemId == 0) update.itemId = existing.itemId;
        }
    }

    /**
     * Only rawSpec is set; every other field keeps its default.
     */
    public FileMeta(String dlnaId) {
        this.rawSpec = dlnaId;
    }

    public FileMeta(String key, String label, String host, String iconUrl, String description, String author, String version, String versionInfo) {
        this.key = key;
        this.label = label;
        this.host = host;
        this.iconUrl = iconUrl;
        this.description = LocaleHelper.localizeDigits(description);
        // Author and versionInfo are kept only when DeviceInfo.isDetailed() is true. Otherwise
        // they stay null, and mergeWith may later fill them from an older meta.
        if (DeviceInfo.isDetailed()) {
            this.author = author;
        }
        this.version = LocaleHelper.localizeDigits(version);
        if (DeviceInfo.isDetailed()) {
            this.versionInfo = versionInfo;
        }
    }

    public FileMeta() {
    }

    /**
     * Negative size or skip are clamped to 0, and a zero dimension gets empty text. For example,
     * size 640 and skip -1 give width 640 with its formatted text, height 0, and heightText "".
     */
    public FileMeta(String key, int size, String subtitle, int skip) {
        this.key = key;
        this.label = subtitle;
        this.width = Math.max(0, size);
        this.height = Math.max(0, skip);
        this.widthText = width > 0 ? LocaleHelper.formatPlainNumber(width) : "";
        this.heightText = height > 0 ? LocaleHelper.formatPlainNumber(height) : "";
    }

}

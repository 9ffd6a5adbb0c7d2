/*
 * Keeps the app's settings in its default SharedPreferences file, and backs them up to JSON files
 * and restores them. Most settings are read lazily: a getter fills a nullable cache field from
 * prefs on first use, a setter writes through the one shared editor and commits at once, and
 * clearCache empties the caches so the next getter reads again. exportBackup and exportSkin build
 * a JSON object from a header, UriDatabase data read under the AppImpl.zipHelper lock, and the
 * main, Skins and ServersConfig preference files plus home-folder links. writeBackup saves that
 * object as a .mic file. importBackup reverses the process: it imports the database part under the
 * same lock, then restorePreferences passes each preference file through importEntries and reloads
 * the theme and locale.
 */
package libs;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.PreferenceActivity;

import com.fenbemex.beta.R;
import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsStore extends BaseSettings implements Cloneable {

    /**
     * Computed once when the class loads. It is true on a device that DeviceInfo does not report
     * as high end, or when AppUtils4.performanceLevel is 2 or lower, and isPauseThumbLoader uses
     * it as the pause_thumb_loader default.
     */
    public static final boolean PAUSE_THUMBS_DEFAULT = !DeviceInfo.isHighEnd() || AppUtils4.performanceLevel <= 2;

    /**
     * The nullable fields below are caches. Null means not yet read. A getter fills one from prefs
     * on its first call, a setter changes it only when it is already filled, and clearCache sets
     * most of them back to null so the next read sees the stored value.
     */
    public String autoTasks;
    public AtomicBoolean showTabBar;
    public AtomicBoolean openArchive;
    public String savedCustomized;
    public AtomicBoolean shizuku;
    public AtomicBoolean canTrash;
    public AtomicBoolean enableLogging;
    public AtomicBoolean showToolBar;
    public AtomicBoolean fullWakeLock;
    public AtomicBoolean serverActive;
    public AtomicBoolean autoFolderPreview;
    public AtomicBoolean dualPanel;
    public AtomicBoolean rememberDeleteOption;
    public AtomicBoolean internalStore;
    public AtomicBoolean canUndo;
    public AtomicBoolean pathModeFlag;
    public AtomicBoolean animations;
    public AtomicBoolean viewResetZoom;
    public AtomicBoolean swipeToRefresh;
    public Properties htmlViewerProps;
    public AtomicBoolean saveTabsOnExit;
    /**
     * Ten flags parsed from drawer_options. Index 2 feeds isFixedDrawer and index 3 feeds
     * hasRecent; getDrawerOptions rebuilds the array whenever it is null.
     */
    public Boolean[] drawerOptions;
    public AtomicBoolean showHidden;
    /**
     * Each entry holds five strings: name, regex, replacement and two flag fields, in the order
     * saveRegexPatterns writes them.
     */
    public List<String[]> regexPatterns;
    public String nightSkin;
    public AtomicBoolean fixedEncKey;
    public AtomicBoolean cropThumbs;
    public AtomicBoolean noThumbnail;
    public AtomicBoolean transitionByScroll;
    public AtomicBoolean dragAndDrop;
    public AtomicBoolean systemShare;
    public Properties ebookReaderProps;
    public AtomicBoolean detailedViewExtra;
    public AtomicBoolean breadcrumb;
    public AtomicBoolean keepLastModified;
    public AtomicBoolean shellEverywhere;
    public Properties textEditorProps;
    public ArrayList tabs;
    public Properties viewerProperties;
    public AtomicBoolean mergeTasks;
    public AtomicBoolean autoRemount;
    public String thumbExtensions;
    public AtomicBoolean pauseThumbLoader;
    public AtomicBoolean allowRoot;
    public AtomicBoolean deleteWithoutAsking;
    public AtomicBoolean splitActionBar;
    public AtomicBoolean renameBeforeDelete;
    public AtomicBoolean cacheThumbs;
    public AtomicBoolean fullDualPanel;
    public AtomicBoolean updateMediaStore;
    public AtomicBoolean folderSymbols;
    public AtomicBoolean swipeToShowHide;
    public AtomicBoolean fileExtension;
    public AtomicBoolean swipeNewTab;
    public AtomicBoolean customAppTitle;
    public AtomicBoolean dataFolderInRoot;
    public AtomicBoolean onlyFolderName;
    public Properties auxSettings;
    public AtomicBoolean swipeLoop;
    /**
     * clearCache does not reset this field. getDatePattern sets it to null whenever it reloads the
     * pattern, and getDateFormat then builds it again.
     */
    public SimpleDateFormat dateFormat;
    public AtomicBoolean autoUpdate;
    public Properties codeEditorProps;
    public AtomicBoolean playBackground;
    /**
     * Map from id to value, decrypted by getFolderIcons from folders_app_icon.
     */
    public Map<Integer, String> folderIcons;
    public AtomicBoolean tapToExecute;
    /**
     * Keys are the AbstractBase.getButtonKey values of the stored menu ids. The LinkedHashMap
     * keeps the stored group order, and setMenuOrder writes the groups back in that order.
     */
    public LinkedHashMap<Integer, String[]> menuOrders;
    public Properties searchOptions;
    public AtomicBoolean highlightVisited;
    public AtomicBoolean bottomBar;
    public AtomicBoolean fullFilename;
    public String defaultLocale;
    public String defaultFolder;
    public String homeFolder;
    public Charset charset;
    public AtomicInteger drawerMode;
    public List skinValues;
    public String mainPassword;
    public Integer gridFontSize;
    public Integer gridColumns;
    public Integer operationPoolSize;
    public AtomicBoolean startupPassword;
    public AtomicBoolean changeViewGlobally;
    public AtomicBoolean notifyPkgUpdate;
    public AtomicBoolean backToVisitedFolder;
    public AtomicBoolean auxActive;
    public AtomicBoolean selectByIcon;
    public AtomicBoolean showToasts;
    public String datePattern;
    /**
     * Ids separated by commas, each one followed by a comma, which is the form isHidden matches
     * against; it holds an empty string when nothing is stored.
     */
    public String hiddenFiles;
    public AtomicBoolean customUsbOtg;
    /** Whether a failed SCSI command on a USB drive is ignored ("ioe"); ScsiBlockDevice reads it once. */
    public AtomicBoolean ioe;
    public AtomicBoolean auxChecked;
    public AtomicBoolean drawTabClose;
    public ArrayList blacklistMounts;
    public AtomicBoolean pinchToZoom;

    // Keys that a restored backup may write when not every key is accepted.
    public final List<String> allowedKeys = Arrays.asList(new String[]{"custom_key_", "RADIO_", "default_locale",
            "default_folder", "main_password", "startup_password", "select_by_icon", "show_toasts", "date_pattern",
            "archive_encoding", "hidden_files", "drawer_mode", "custom_usb_otg", "has_recent", "fixed_drawer",
            "draw_tab_close", "detailed_view_extra", "file_extension", "menu_orders", "dual_panel",
            "transition_by_scroll", "swipe_new_tab", "bottom_bar", "auto_folder_preview", "only_folder_name",
            "highlight_visited", "split_action_bar", "show_hidden", "text_editor", "player", "image_viewer",
            "ebook_reader", "html_viewer", "search_options", "saved_customized", "show_tab_bar", "shell_everywhere",
            "allow_root", "auto_update", "show_tool_bar", "open_archive", "enable_logging", "cache_thumbs",
            "full_wake_lock", "animations", "custom_app_title", "merge_tasks", "keep_last_modified", "view_reset_zoom",
            "pause_thumb_loader", "full_filename", "update_media_store", "force_overwrite", "can_undo", "fixed_enc_key",
            "swipe_to_refresh", "save_tabs_on_exit", "ioe", "no_thumbnail", "detailed_drawer", "editable_drawer",
            "blacklist_mounts", "custom_key_AUTO_TASKS", "root_direct_copy", "regex_patterns", "breadcrumb",
            "rename_before_delete", "pinch_to_zoom", "drag_and_drop", "tap_to_execute", "drawer_options",
            "auto_remount", "system_share", "night_skin", "home_folder", "delete_without_asking",
            "change_view_globally", "notify_pkg_update", "operation_poll_size", "data_folder_in_root", "folder_symbols",
            "swipe_to_show_hide", "can_trash", "full_dual_panel", "grid_columns", "thumb_ext", "code_editor",
            "active_local_server", "remember_delete_option", "folders_app_icon", "crop_thumbs", "tabs",
            "file_provider_path_mode", "play_background", "shizuku", "internal_store", "info_balloon", "swipe_loop",
            "grid_font_size", "setenforce"});
    /**
     * Java runs field initializers after the BaseSettings constructor returns, so that constructor
     * cannot see prefs. The file name is the package name plus "_preferences", and openPreferences
     * supplies an EmptyPreferences object if opening fails.
     */
    public final SharedPreferences prefs = openPreferences(AppUtils4.packageName() + "_preferences");
    /**
     * Every setter here shares this one editor and commits right after its put, so any edit
     * another caller left pending on it is committed at the same time.
     */
    public final SharedPreferences.Editor prefsEditor = prefs.edit();
    // The names most other classes read these two by.
    public final SharedPreferences.Editor editor = prefsEditor;
    public final SharedPreferences preferences = prefs;

    /**
     * The first element is the current time in milliseconds. The rest are the fixed fields of the
     * comma string, most of them empty and a few holding "100", "false" or "true".
     */
    public static List<String> defaultValues() {
        return Arrays.asList(StringUtils2.splitCached(System.currentTimeMillis()
                + ",100,false,true,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,false,false,,,,,,,,,,,,,,,,,,,,,,,,,,,,,true,true,,,,,,,,,,,,,,,,,,,,,,,,,,,",
                -1, ","));
    }

    /**
     * Turns free text into lowercase words separated by single spaces, and returns "" for null,
     * empty or blank input. For example, " Foo_Bar-baz.TXT " is trimmed and lowercased to
     * "foo_bar-baz.txt", split on '_', '-' and '.' into foo, bar, baz and txt, and returned as
     * "foo bar baz txt".
     */
    public static String normalizeKeywords(String str) {
        if (str != null) {
            String trimmed = str.trim();
            if (!trimmed.isEmpty()) {
                // A run of the listed separators (comma, plus, minus, underscore, bar, semicolon,
                // star, colon, slash, space, dot) counts as one break. Locale.ROOT makes the
                // lowercasing the same whatever the device language is.
                String[] words = trimmed.toLowerCase(Locale.ROOT).split("[,\\+\\-_\\|;\\*:/ \\.]+");
                StringBuilder builder = new StringBuilder();
                for (String word : words) {
                    // A leading separator, as in "-abc", makes split return an empty first word,
                    // and this check skips it.
                    if (!word.isEmpty()) {
                        builder.append(word);
                        builder.append(" ");
                    }
                }
                // Removes the space appended after the last word.
                return builder.toString().trim();
            }
        }
        return "";
    }

    // Writes the backup as a ".mic" file into the given folder, or into the default backup folder.
    public static boolean writeBackup(JSONObject object, String prefix, String date, String folder)
            throws JSONException {
        // object.toString(2) indents the JSON by two spaces, and the text is then encoded with
        // Charsets.defaultCharset.
        byte[] data = StringUtils2.getBytesOrNull(object.toString(2), Charsets.defaultCharset);
        // Spaces in the date become '_' and colons become '-'; for example "12 30:15" becomes
        // "12_30-15". The name is "FenbeMex_" + prefix + date + ".mic".
        String fileName = StringUtils.concat(StringBuilders.join("FenbeMex_", prefix),
                StringUtils2.toSafeFileName(date.replace(" ", "_").replace(":", "-")), ".mic");
        // When no folder is given, the file goes to the download directory and "Old_Backup_" is
        // put in front of the usual name.
        if (StringUtils2.isEmpty(folder)) {
            folder = VolumeRegistry.getDownloadDir();
            fileName = "Old_Backup_".concat(fileName);
        }
        String path = StringUtils2.joinPath(folder, fileName);
        AbstractFileSystem fileSystem = EncryptionChecker.get(path);
        // EncryptionChecker.get picks the file system object for this path. That object both
        // derives the target name through getUniquePath and does the write.
        String targetName = fileSystem.getUniquePath(false, path, null, new AtomicInteger(1), false, false);
        CallbackAdapter source = new CallbackAdapter(data, (byte) 5);
        FileEntry7 entry = fileSystem.writeFile(new ContentSource(source), 0L, targetName, null, null, true);
        // A null entry from writeFile is the only failure reported as false. Exceptions from the
        // calls above propagate to the caller, and exportBackup and exportSkin catch them.
        if (entry == null) {
            return false;
        }
        // DeviceInfo.added is told about the new entry only after a write succeeds.
        DeviceInfo.added(entry);
        return true;
    }

    /**
     * Copies every entry of preferences.getAll() into a new JSONObject under the same key, and
     * gives an empty object when the preferences or the map is null. Values keep their Java types,
     * which importEntries later checks one by one.
     */
    public static JSONObject toJson(SharedPreferences preferences) throws JSONException {
        JSONObject object = new JSONObject();
        if (preferences != null) {
            Map<String, ?> all = preferences.getAll();
            if (all != null) {
                for (String key : all.keySet()) {
                    object.put(key, all.get(key));
                }
            }
        }
        return object;
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. Any Throwable is logged, and the caller gets an
     * EmptyPreferences object instead of an exception.
     */
    public static SharedPreferences openPreferences(String name) {
        try {
            return AppUtils4.context.getSharedPreferences(name, 0);
        } catch (Throwable e) {
            AppLogger.errorFormat("SETTINGS", "PREF", StringUtils2.describe(e));
            return new EmptyPreferences();
        }
    }

    /**
     * Stores the map as "key=value" pairs, each followed by a comma, encrypted with the default
     * key under folders_app_icon; for {5="a"} the plain text is "5=a,". getFolderIcons decrypts
     * and splits text in the same format.
     */
    public final void setFolderIcons(Map<Integer, String> map) {
        StringBuilder builder = new StringBuilder();
        for (Integer key : map.keySet()) {
            builder.append(key);
            builder.append("=");
            builder.append(map.get(key));
            builder.append(",");
        }
        String encoded = PathUtils.encryptWithDefaultKey(builder.toString());
        SharedPreferences.Editor editor = prefsEditor;
        editor.putString("folders_app_icon", encoded);
        editor.commit();
        // When the cache is already loaded, the caller's map replaces it. When the cache is null,
        // getFolderIcons later reloads from the value just committed.
        if (folderIcons != null) {
            folderIcons = map;
        }
    }

    /**
     * Same lazy pattern as the other is... getters. The first call reads swipe_loop (default
     * false), wraps it in an AtomicBoolean and keeps it, and later calls return that value until
     * clearCache or setSwipeLoop changes it.
     */
    public final boolean isSwipeLoop() {
        AtomicBoolean value = swipeLoop;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("swipe_loop", false));
            swipeLoop = value;
        }
        return value.get();
    }

    public final boolean isBottomBar() {
        AtomicBoolean value = bottomBar;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("bottom_bar", false));
            bottomBar = value;
        }
        return value.get();
    }

    /**
     * Each custom key is stored under "custom_key_" plus the given name, so "TERMINAL_KEY" becomes
     * "custom_key_TERMINAL_KEY". A value that StringUtils2.isEmpty accepts removes the entry, and
     * getCustomKey then returns the caller's default. importEntries accepts any key with this
     * prefix, so these values are carried by backups.
     */
    public final void setCustomKey(String key, String value) {
        boolean empty = StringUtils2.isEmpty(value);
        SharedPreferences.Editor editor = prefsEditor;
        if (empty) {
            editor.remove("custom_key_" + key);
        } else {
            editor.putString("custom_key_" + key, value);
        }
        editor.commit();
    }

    public final boolean isInternalStore() {
        AtomicBoolean value = internalStore;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("internal_store", false));
            internalStore = value;
        }
        return value.get();
    }

    public final boolean isFullFilename() {
        AtomicBoolean value = fullFilename;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("full_filename", false));
            fullFilename = value;
        }
        return value.get();
    }

    public final boolean isTapToExecute() {
        AtomicBoolean value = tapToExecute;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("tap_to_execute", false));
            tapToExecute = value;
        }
        return value.get();
    }

    public final boolean isShowTabBar() {
        AtomicBoolean value = showTabBar;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("show_tab_bar", true));
            showTabBar = value;
        }
        return value.get();
    }

    /**
     * A null name is stored as "" but cached as null. The next getSavedCustomized therefore reads
     * prefs again, finds "" rather than a missing key, and does not apply the default skin.
     */
    public final void setSavedCustomized(String name) {
        String stored = name == null ? "" : name;
        SharedPreferences.Editor editor = prefsEditor;
        editor.putString("saved_customized", stored);
        editor.commit();
        savedCustomized = name;
    }

    /**
     * Defaults to on for a device that DeviceInfo does not report as high end.
     */
    public final boolean isCustomUsbOtg() {
        AtomicBoolean value = customUsbOtg;
        if (value == null) {
            boolean defaultValue = !DeviceInfo.isHighEnd();
            boolean enabled = prefs.getBoolean("custom_usb_otg", defaultValue);
            value = new AtomicBoolean(enabled);
            customUsbOtg = value;
        }
        return value.get();
    }

    /**
     * Restores a backup JSON string made by exportBackup or exportSkin, and shows a done or failed
     * toast. Any Throwable, including one from a malformed string, is logged and returns false,
     * but steps that already finished, such as the database import, are not undone.
     */
    public final boolean importBackup(String json) {
        try {
            JSONObject object = new JSONObject(json);
            int type = object.optInt("type");
            UriDatabase database = AppImpl.zipHelper;
            JSONObject db = object.optJSONObject("db");
            // optInt returns 0 when "type" is missing. replace is true for a bookmarks-only backup
            // (type 1) or when there is no "pref" part, and importUris receives it. A full type 0
            // backup with prefs gives false, and so does a skin export, which has "pref" and no
            // type.
            boolean replace = type == 1 || !object.has("pref");
            // Locks the same AppImpl.zipHelper object that exportBackup locks, so importing and
            // exporting URIs do not interleave.
            synchronized (database) {
                if (db != null) {
                    database.importUris(db.optJSONArray("uris"), replace);
                    database.replacePackages(db.optJSONArray("packages"));
                }
            }
            // A type 1 backup carries no preferences, so only other types restore them. A missing
            // "pref" part yields null, which restorePreferences ignores.
            if (type != 1) {
                restorePreferences(object.optJSONObject("pref"));
            }
            ToastUtils.show(R.string.done);
            return true;
        } catch (Throwable e) {
            AppLogger.error("SETTINGS", StringUtils2.describe(e));
            ToastUtils.show(R.string.failed);
            return false;
        }
    }

    /**
     * Matches the id only as a whole entry, by putting a comma in front of the stored list and
     * around the id. With hidden_files "3,12,", id 12 looks for ",12," in ",3,12," and is found,
     * while id 2 looks for ",2," and is not. An entry is found only if a comma follows it.
     */
    public final boolean isHidden(int id) {
        String value = hiddenFiles;
        if (value == null) {
            value = prefs.getString("hidden_files", "");
            hiddenFiles = value;
        }
        return ("," + value).contains("," + id + ",");
    }

    // Ten flags stored as "1"/"0" separated by '|'.
    public final Boolean[] getDrawerOptions() {
        // Parsed once and cached. setDrawerOptions and clearCache set the array to null to force a
        // new parse.
        if (drawerOptions == null) {
            drawerOptions = new Boolean[10];
            SharedPreferences preferences = prefs;
            StringBuilder defaults = new StringBuilder(preferences.getBoolean("detailed_drawer", true) ? "1" : "0")
                    .append("|").append(preferences.getBoolean("editable_drawer", true) ? "1" : "0").append("|")
                    .append(preferences.getBoolean("fixed_drawer", AppImpl.isLargeScreen) ? "1" : "0").append("|");
            // When drawer_options is missing, the default string is built from four boolean keys
            // followed by fixed fields. With all four at their defaults on a device that is not
            // AppImpl.isLargeScreen, the string is "1|1|0|1|0|1|0|||". It parses to true, true,
            // false, true, false, true, then four false.
            String stored = preferences.getString("drawer_options",
                    defaults.append(preferences.getBoolean("has_recent", true) ? "1" : "0").append("|0|1|0|||")
                            .toString());
            if (!StringUtils2.isEmpty(stored)) {
                String[] parts = StringUtils2.splitCached(stored, 10, "\\|");
                if (parts.length >= 10) {
                    for (int index = 0; index < 10; index++) {
                        // An empty sixth field (index 5) counts as "1". Every other field is true
                        // only when it is exactly "1", so empty or "true" text reads as false.
                        if (index == 5 && "".equals(parts[index])) {
                            parts[index] = "1";
                        }
                        drawerOptions[index] = "1".equals(parts[index]);
                    }
                } else {
                    // A stored string with fewer than ten fields is replaced by fixed values: on
                    // for indexes 0, 1, 3 and 5, off for the rest.
                    Boolean[] options = drawerOptions;
                    Boolean on = Boolean.TRUE;
                    options[0] = on;
                    options[1] = on;
                    Boolean off = Boolean.FALSE;
                    options[2] = off;
                    options[3] = on;
                    options[4] = off;
                    options[5] = on;
                    options[6] = off;
                    options[7] = off;
                    options[8] = off;
                    options[9] = off;
                }
            }
        }
        return drawerOptions;
    }

    /**
     * Stored as "menuId=item,item&menuId=item". Groups are kept in stored order, and ids are
     * mapped through AbstractBase.getButtonKey. Items stay strings, so leading zeros such as "06"
     * survive. A group that does not split into exactly two parts is skipped, and a non-numeric id
     * throws NumberFormatException.
     */
    public final Map<Integer, String[]> getMenuOrders() {
        if (menuOrders == null) {
            menuOrders = new LinkedHashMap<>();
            // The default has two groups: menu 0 with 22 items and menu 3 with seven. Items such
            // as "06" or "010" stay as written.
            String stored = prefs.getString("menu_orders",
                    "0=0,1,2,3,4,5,06,07,08,09,010,11,12,13,14,15,16,17,18,019,20,21&3=0,1,2,3,4,5,06");
            if (!StringUtils2.isEmpty(stored)) {
                String[] groups = StringUtils2.splitCached(stored, 0, "&");
                for (String group : groups) {
                    String[] pair = StringUtils2.splitCached(group, 0, "=");
                    if (pair.length == 2) {
                        int menuId = Integer.parseInt(pair[0]);
                        String[] items = StringUtils2.splitCached(pair[1], 0, ",");
                        menuOrders.put(AbstractBase.getButtonKey(menuId), items);
                    }
                }
            }
        }
        return menuOrders;
    }

    /**
     * Setters share one pattern. They write the key and commit at once, then update the cached
     * value only if it was loaded; when the cache is null, the next getter reads the committed
     * value anyway.
     */
    public final void setShizuku(boolean enabled) {
        SharedPreferences.Editor editor = prefsEditor;
        editor.putBoolean("shizuku", enabled);
        editor.commit();
        AtomicBoolean value = shizuku;
        if (value != null) {
            value.set(enabled);
        }
    }

    /**
     * Defaults to on only when the device is neither a TV nor AppImpl.isLargeScreen.
     */
    public final boolean isTransitionByScroll() {
        AtomicBoolean value = transitionByScroll;
        if (value == null) {
            boolean defaultValue = !DeviceInfo.isTv() && !AppImpl.isLargeScreen;
            boolean enabled = prefs.getBoolean("transition_by_scroll", defaultValue);
            value = new AtomicBoolean(enabled);
            transitionByScroll = value;
        }
        return value.get();
    }

    /**
     * menuId must be a map key in the same form getMenuOrders produces, since keys are converted
     * back with AbstractBase.getButtonSet on write.
     */
    public final void setMenuOrder(int menuId, String[] items) {
        // Loads the map first so that the groups already stored are written back along with the
        // new one. put on an existing key keeps that key's position in the LinkedHashMap, and a
        // new key goes last.
        getMenuOrders();
        menuOrders.put(menuId, items);
        StringBuilder builder = new StringBuilder();
        for (Integer key : menuOrders.keySet()) {
            builder.append(AbstractBase.getButtonSet(key.intValue()));
            builder.append("=");
            String[] entries = menuOrders.get(key);
            if (entries != null) {
                for (String entry : entries) {
                    builder.append(entry);
                    builder.append(",");
                }
            }
            // Drops the builder's last character before the group separator is added; for a group
            // with items, that character is the trailing comma.
            builder = new StringBuilder(TextUtils.substring(builder, 0, builder.length() - 1));
            builder.append("&");
        }
        // Removes the final '&'. For two groups whose keys convert through
        // AbstractBase.getButtonSet to 0 and 3, holding items a, b and c, the builder holds
        // "0=a,b&3=c&" and "0=a,b&3=c" is stored.
        String value = (builder.toString().endsWith("&")
                ? new StringBuilder(TextUtils.substring(builder, 0, builder.length() - 1)) : builder).toString();
        SharedPreferences.Editor editor = prefsEditor;
        editor.putString("menu_orders", value);
        editor.commit();
    }

    /**
     * Decrypts folders_app_icon with the default key, splits the text on ',' and splits each piece
     * on '='. Pieces that do not give exactly two parts are skipped, and ids go through
     * AppUtils4.parseInt with -1 as its first argument.
     */
    public final Map<Integer, String> getFolderIcons() {
        if (folderIcons == null) {
            folderIcons = new HashMap<>();
            ArrayList entries = StringUtils2.splitToList(',', 0, 0,
                    PathUtils.decryptWithDefault(prefs.getString("folders_app_icon", ""), true));
            int size = entries.size();
            int index = 0;
            while (index < size) {
                Object entry = entries.get(index);
                index++;
                String[] pair = StringUtils2.splitCached((String) entry, 2, "=");
                if (pair.length == 2) {
                    folderIcons.put(AppUtils4.parseInt(-1, pair[0]), pair[1]);
                }
            }
        }
        return folderIcons;
    }

    // Copies the JSON values into the editor (only allowed keys unless allKeys) and returns the last key written.
    public final synchronized String importEntries(JSONObject source, SharedPreferences.Editor editor,
            boolean allKeys, boolean clearFirst) {
        // A null source returns null at once, so clearFirst does not clear the editor in that
        // case. restorePreferences relies on a null result to know that nothing was imported.
        if (source == null) {
            return null;
        }
        if (clearFirst) {
            editor.clear();
        }
        try {
            Iterator<String> keys = source.keys();
            String lastKey = null;
            while (keys.hasNext()) {
                String key = keys.next();
                // A key that holds a line break is logged and skipped.
                if (key.contains("\n")) {
                    AppLogger.verbose("SETTINGS", "Wrong key name > " + key);
                    continue;
                }
                // Unless allKeys is set, a key passes only when its lowercase form is in
                // allowedKeys or it starts with "custom_key_" or "RADIO_". restorePreferences uses
                // this filter for the main preferences only.
                if (!allKeys && !allowedKeys.contains(key.toLowerCase(Locale.ROOT)) && !key.startsWith("custom_key_")
                        && !key.startsWith("RADIO_")) {
                    continue;
                }
                // A JSON null arrives as JSONObject.NULL rather than Java null; it matches none of
                // the types below, so nothing is written for it.
                Object value = source.get(key);
                if (value == null) {
                    continue;
                }
                // Each value is written with the editor method for its Java type, after a round
                // trip through its text. Doubles, arrays and nested objects match no branch and
                // are not written, and a failed conversion is logged while the loop goes on.
                String text = String.valueOf(value);
                try {
                    if (value instanceof Integer) {
                        editor.putInt(key, Integer.parseInt(text));
                    } else if (value instanceof Long) {
                        editor.putLong(key, Long.parseLong(text));
                    } else if (value instanceof Float) {
                        editor.putFloat(key, Float.parseFloat(text));
                    } else if (value instanceof String) {
                        editor.putString(key, text);
                    } else if (value instanceof Boolean) {
                        editor.putBoolean(key, Boolean.parseBoolean(text));
                    }
                } catch (Throwable e) {
                    AppLogger.errorFormat("SETTINGS", "IMP", StringUtils2.describe(e));
                }
                // lastKey is updated for every key that got this far, written or not. A non-null
                // result tells the caller that at least one key passed the filters.
                lastKey = key;
            }
            // One commit covers the whole import. clearCache follows so that every lazy getter
            // reads the new values.
            editor.commit();
            clearCache();
            return lastKey;
        } catch (Throwable e) {
            AppLogger.error("SETTINGS", StringUtils2.describe(e));
            return null;
        }
    }

    public final boolean isShellEverywhere() {
        AtomicBoolean value = shellEverywhere;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("shell_everywhere", false));
            shellEverywhere = value;
        }
        return value.get();
    }

    public final void setSwipeNewTab(boolean enabled) {
        SharedPreferences.Editor editor = prefsEditor;
        editor.putBoolean("swipe_new_tab", enabled);
        editor.commit();
        AtomicBoolean value = swipeNewTab;
        if (value != null) {
            value.set(enabled);
        }
        // Swipe to open a new tab and swipe loop exclude each other.
        if (enabled && isSwipeLoop()) {
            setSwipeLoop(false);
        }
    }

    /**
     * Sets the lazy caches back to null so the next getter call reads prefs again; importEntries
     * calls it after each import. homeFolder, fileExtension, autoRemount and dateFormat are not in
     * this list and keep their values.
     */
    public final synchronized void clearCache() {
        defaultLocale = null;
        defaultFolder = null;
        charset = null;
        drawerMode = null;
        skinValues = null;
        mainPassword = null;
        gridFontSize = null;
        startupPassword = null;
        changeViewGlobally = null;
        notifyPkgUpdate = null;
        backToVisitedFolder = null;
        selectByIcon = null;
        showToasts = null;
        datePattern = null;
        hiddenFiles = null;
        drawTabClose = null;
        blacklistMounts = null;
        gridColumns = null;
        operationPoolSize = null;
        pinchToZoom = null;
        thumbExtensions = null;
        dataFolderInRoot = null;
        dragAndDrop = null;
        detailedViewExtra = null;
        customUsbOtg = null;
        auxChecked = null;
        menuOrders = null;
        dualPanel = null;
        serverActive = null;
        cropThumbs = null;
        fullDualPanel = null;
        pathModeFlag = null;
        noThumbnail = null;
        tabs = null;
        transitionByScroll = null;
        swipeNewTab = null;
        swipeLoop = null;
        bottomBar = null;
        autoFolderPreview = null;
        folderSymbols = null;
        onlyFolderName = null;
        highlightVisited = null;
        splitActionBar = null;
        showHidden = null;
        pauseThumbLoader = null;
        fullFilename = null;
        mergeTasks = null;
        tapToExecute = null;
        keepLastModified = null;
        viewResetZoom = null;
        showTabBar = null;
        renameBeforeDelete = null;
        allowRoot = null;
        internalStore = null;
        autoUpdate = null;
        showToolBar = null;
        breadcrumb = null;
        openArchive = null;
        enableLogging = null;
        cacheThumbs = null;
        fullWakeLock = null;
        animations = null;
        shizuku = null;
        customAppTitle = null;
        textEditorProps = null;
        codeEditorProps = null;
        htmlViewerProps = null;
        viewerProperties = null;
        searchOptions = null;
        ebookReaderProps = null;
        auxSettings = null;
        savedCustomized = null;
        nightSkin = null;
        drawerOptions = null;
        autoTasks = null;
        regexPatterns = null;
        updateMediaStore = null;
        canUndo = null;
        canTrash = null;
        rememberDeleteOption = null;
        fixedEncKey = null;
        swipeToRefresh = null;
        systemShare = null;
        swipeToShowHide = null;
        saveTabsOnExit = null;
        deleteWithoutAsking = null;
        folderIcons = null;
        playBackground = null;
        shellEverywhere = null;
    }

    /**
     * Defaults to on for a high-end device or a large screen.
     */
    public final boolean isBreadcrumb() {
        AtomicBoolean value = breadcrumb;
        if (value == null) {
            boolean defaultValue = DeviceInfo.isHighEnd() || AppImpl.isLargeScreen;
            boolean enabled = prefs.getBoolean("breadcrumb", defaultValue);
            value = new AtomicBoolean(enabled);
            breadcrumb = value;
        }
        return value.get();
    }

    /**
     * Boolean values are joined with '|' and turned into "1" and "0". A null or empty array
     * removes drawer_options, so getDrawerOptions falls back to its built default. An array
     * shorter than ten is stored but reads back as the fixed fallback values. Reparsing afterwards
     * makes the cache hold exactly what a later read of the stored value gives, including the
     * index 5 rule.
     */
    public final void setDrawerOptions(Boolean[] options) {
        String joined;
        if (options != null && options.length != 0) {
            joined = TextUtils.join("|", options);
        } else {
            joined = "";
        }
        boolean empty = StringUtils2.isEmpty(joined);
        SharedPreferences.Editor editor = prefsEditor;
        if (empty) {
            editor.remove("drawer_options");
        } else {
            editor.putString("drawer_options", joined.replace(" ", "").replace("true", "1").replace("false", "0"));
        }
        editor.commit();
        drawerOptions = null;
        drawerOptions = getDrawerOptions();
    }

    /**
     * A built-in skin named Gray is saved through PreferenceActivity.saveSkin when three things
     * hold: no skin name is stored, ThemeUtils.skinName is null, and SkinManager.autoApply is on.
     * The method returns whatever savedCustomized holds after that call.
     */
    public final String getSavedCustomized() {
        if (savedCustomized == null && (savedCustomized = prefs.getString("saved_customized", null)) == null
                && ThemeUtils.skinName == null && SkinManager.autoApply) {
            PreferenceActivity.saveSkin("Gray",
                    ThemeUtils.parseSkinValues("#cQK69eoVgupEskHCt57_89NgSzNFk8MBuvNgX7h-4w0FwG4VbAHcHlEGlIBsyM_9Y16DiluoMUrhmh7NMeL58sqnhOx8Ixi7XGQB222BipbnnGz10ClTJgx7DAiucD6lfcEIyvmNYZ3-aYc4moCSm2NwkOi30R7FZQD0fanEqAAPygsaqvuQncsQN7j0zkJOt88y9L7Zyf_htFqEtLY3vb6h3jsobo92mDNASBJ5RYtucCr5S8cMNMERS8JmA3bz5LTyNLO68aWu_UrAw8RTu4OZJL2lJOfY0rdb5Bf5iR50cHaAmJWM8GwO2_NRSTM6dYXH8xzvDhw8pElp-0hkci6TAk8qvI5gcRPfbDSkdEjmUImRguNcRf4KZHleNLNL_PMFGXGdnrgSvQGzN6HXP73WdaEIjgIHuz_R_deBAs6N5Vz8W-JbTg3_BA3oNAglv6rGbvhaw9jv3TTjPE5xXkUliWeH-UdrGuJP4RwfHSR1bvY3znwenJEyAqRdYQvaFcfomDsvJ15e8kefkVipMrO0OIXwnzUEq_yZxIwM-Ya0y4FOy029-OUAz-vQes6AtD-t4WVzaNvuzuy9gAu_EB4fTPMCpaBW1xTOyHWrydbpRxFZHIW9MoKpYLgVSwYHx2cX7EQsnYE-_gf2hL3ACfYVQh4NNBXp8kdOQUAjTyU5sGlp6ZbPBtwmCfOXww8ecxAg5GfJANPm8xadAgJLw2DeOp6oFCgZV448Sv8d2k3tDwa3PPbkbb9lMY7NJ23pK36wmNyIiEr58yrjq_XRj69RMYmtbQ-degyFV9hWZQ3vu5qjRVb3qgk-ZxMy0_RzMJEdPLUD5tE96dmZMAuyWGoTVQTIgzmM1KDBjE2oqpkl7Optt-MXxh6pl-zt1qO5pfQAPnsWCuEZtMGUyuxbQG8ndME8apL9ltghGRfgUsbwfBUu3qM3Q6muOP09eZMjNAVrf8nwBy-dapdQbQScZaKG1a_crXlQROe_YV4wTKM_iP2o_fy4GibYngTJNTVj"),
                    null);
        }
        return savedCustomized;
    }

    public final void setShowHidden(boolean enabled) {
        SharedPreferences.Editor editor = prefsEditor;
        editor.putBoolean("show_hidden", enabled);
        editor.commit();
        AtomicBoolean value = showHidden;
        if (value != null) {
            value.set(enabled);
        }
    }

    public final void setDrawerMode(int mode) {
        SharedPreferences.Editor editor = prefsEditor;
        editor.putInt("drawer_mode", mode);
        editor.commit();
        AtomicInteger value = drawerMode;
        if (value != null) {
            value.set(mode);
        }
    }

    public final void setSwipeLoop(boolean enabled) {
        SharedPreferences.Editor editor = prefsEditor;
        editor.putBoolean("swipe_loop", enabled);
        editor.commit();
        AtomicBoolean value = swipeLoop;
        if (value != null) {
            value.set(enabled);
        }
        // The call cannot come back here: setSwipeNewTab(false) clears only its own flag, because
        // its check runs only when enabled is true. For example, setSwipeLoop(true) with swipe new
        // tab on stores loop true, then stores new tab false, and stops.
        if (enabled && isSwipeNewTab()) {
            setSwipeNewTab(false);
        }
    }

    /**
     * Returns null when default_folder was never stored; unlike getHomeFolder, there is no
     * fallback.
     */
    public final String getDefaultFolder() {
        String value = defaultFolder;
        if (value == null) {
            value = prefs.getString("default_folder", null);
            defaultFolder = value;
        }
        return value;
    }

    public final boolean isFullDualPanel() {
        AtomicBoolean value = fullDualPanel;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("full_dual_panel", false));
            fullDualPanel = value;
        }
        return value.get();
    }

    public final boolean isShowHidden() {
        AtomicBoolean value = showHidden;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("show_hidden", true));
            showHidden = value;
        }
        return value.get();
    }

    /**
     * An empty stored value falls back to VolumeRegistry.getExternalPath() as well as a missing one.
     */
    public final String getHomeFolder() {
        // clearCache does not reset homeFolder, so once it is filled it keeps its value for the
        // life of this object.
        if (homeFolder == null) {
            String fallback = VolumeRegistry.getExternalPath();
            if (StringUtils2.isEmpty(homeFolder = prefs.getString("home_folder", fallback))) {
                homeFolder = fallback;
            }
        }
        return homeFolder;
    }

    public final void saveEditorSettings(boolean codeEditor, String encoding, boolean wrap, int fontSize,
            boolean lineNumbers, boolean showWhitespace, String highlight, String highlightOld, boolean autoIndent,
            int editorMode, int fullViewSize, boolean charsView, boolean fullscreen, boolean spellCheck,
            boolean noKeyboard, String savedOffsets, boolean autoComplete, boolean startWithKeyboard,
            boolean startAtEnd, boolean saveOffsets, boolean tabSpace) {
        // A previous highlight name longer than 20 characters is discarded. encoding, highlight,
        // highlightOld and savedOffsets must not be null, since Properties.setProperty rejects
        // null values.
        if (!StringUtils2.isEmpty(highlightOld) && highlightOld.length() > 20) {
            highlightOld = "";
        }
        Properties properties = new Properties();
        properties.setProperty("encoding", encoding);
        properties.setProperty("wrap", String.valueOf(wrap));
        properties.setProperty("fontsize", String.valueOf(fontSize));
        properties.setProperty("line_numbers", String.valueOf(lineNumbers));
        properties.setProperty("highlight", highlight);
        properties.setProperty("auto_indent", String.valueOf(autoIndent));
        properties.setProperty("editor_mode", String.valueOf(editorMode));
        properties.setProperty("full_view_size", String.valueOf(fullViewSize));
        properties.setProperty("chars_view", String.valueOf(charsView));
        properties.setProperty("fullscreen", String.valueOf(fullscreen));
        properties.setProperty("highlight_old", highlightOld);
        properties.setProperty("spell_check", String.valueOf(spellCheck));
        properties.setProperty("no_keyboard", String.valueOf(noKeyboard));
        properties.setProperty("saved_offs", savedOffsets);
        properties.setProperty("auto_complete", String.valueOf(autoComplete));
        properties.setProperty("start_with_keyboard", String.valueOf(startWithKeyboard));
        properties.setProperty("start_at_end", String.valueOf(startAtEnd));
        properties.setProperty("save_offsets", String.valueOf(saveOffsets));
        properties.setProperty("tab_space", String.valueOf(tabSpace));
        properties.setProperty("show_whitespace", String.valueOf(showWhitespace));
        // The stored text repeats the same keys as key=value lines. For plain values, a later
        // loadProperties on this key yields the same entries as the Properties object built above.
        String stored = "encoding=" + encoding + "\nwrap=" + wrap + "\nfontsize=" + fontSize + "\nline_numbers="
                + lineNumbers + "\nhighlight=" + highlight + "\nauto_indent=" + autoIndent + "\neditor_mode="
                + editorMode + "\nfull_view_size=" + fullViewSize + "\nchars_view=" + charsView + "\nfullscreen="
                + fullscreen + "\nhighlight_old=" + highlightOld + "\nspell_check=" + spellCheck + "\nno_keyboard="
                + noKeyboard + "\nsaved_offs=" + savedOffsets + "\nauto_complete=" + autoComplete
                + "\nstart_with_keyboard=" + startWithKeyboard + "\nstart_at_end=" + startAtEnd + "\nsave_offsets="
                + saveOffsets + "\ntab_space=" + tabSpace + "\nshow_whitespace=" + showWhitespace;
        String key = codeEditor ? "code_editor" : "text_editor";
        SharedPreferences.Editor editor = prefsEditor;
        editor.putString(key, stored);
        editor.commit();
        // The built Properties object becomes the cache for the editor kind that was saved, so no
        // second parse is needed. Only one of codeEditorProps and textEditorProps changes.
        if (codeEditor) {
            codeEditorProps = properties;
            return;
        }
        textEditorProps = properties;
    }

    // Each pattern is stored as name&regex&replacement&flag&flag, patterns separated by '|'.
    public final void saveRegexPatterns() {
        // regexPatterns must already be loaded, for example through getRegexPatterns, since a null
        // list throws here. Name, regex and replacement go through AppUtils4.encode and come back
        // through AppUtils4.decode in getRegexPatterns, while the two flag fields are stored as
        // they are.
        StringBuilder builder = new StringBuilder();
        for (String[] pattern : regexPatterns) {
            builder.append(AppUtils4.encode(pattern[0]));
            builder.append('&');
            builder.append(AppUtils4.encode(pattern[1]));
            builder.append('&');
            builder.append(AppUtils4.encode(pattern[2]));
            builder.append('&');
            builder.append(pattern[3]);
            builder.append('&');
            builder.append(pattern[4]);
            builder.append('|');
        }
        String joined = builder.toString();
        // A non-empty list leaves a trailing '|', which is trimmed. An empty list stores "", and
        // getRegexPatterns then fills in the defaults again.
        String stored = joined.endsWith("|") ? StringUtils.trimChars(1, 0, joined) : joined;
        SharedPreferences.Editor editor = prefsEditor;
        editor.putString("regex_patterns", stored);
        editor.commit();
    }

    /**
     * Returns the cached format, or builds one from date_pattern with Locale.ENGLISH. An invalid
     * pattern is logged, and LocaleHelper.getDateTimeFormat() is used and cached instead. A null
     * or empty pattern returns null without caching anything, so callers must handle null.
     */
    public final SimpleDateFormat getDateFormat() {
        SimpleDateFormat format = dateFormat;
        if (format != null) {
            return format;
        }
        if (!StringUtils2.isEmpty(getDatePattern())) {
            try {
                return dateFormat = new SimpleDateFormat(getDatePattern(), Locale.ENGLISH);
            } catch (Throwable e) {
                AppLogger.errorFormat("SETTINGS", "CTF", StringUtils2.describe(e));
                return dateFormat = LocaleHelper.getDateTimeFormat();
            }
        }
        return null;
    }

    /**
     * Restores the "pref" part of a backup in this order: main preferences, Skins, theme, locale,
     * ServersConfig, then home links. The locale must come after the main import, because
     * default_locale is read from the values that import just wrote.
     */
    public final void restorePreferences(JSONObject object) {
        if (object != null) {
            JSONObject main = object.optJSONObject("main");
            SharedPreferences.Editor editor = prefsEditor;
            // The main preferences are cleared and refilled with allowed keys only.
            String lastMainKey = importEntries(main, editor, false, true);
            JSONObject skins = object.optJSONObject("skins");
            // Skins take every key. The Skins file is cleared first only when the main part wrote
            // something, so a skin-only backup adds its skin to the existing ones.
            String lastSkinKey = importEntries(skins, openPreferences("Skins").edit(), true, lastMainKey != null);
            // With no main part but a skin key, as in a single-skin file from exportSkin, that
            // skin becomes current when ThemeUtils.decodeSkinValues gives non-empty text for it.
            // When decoding fails or gives empty text, the theme is not reloaded.
            if (lastMainKey == null && !StringUtils2.isEmpty(lastSkinKey)) {
                try {
                    if (!StringUtils2.isEmpty(ThemeUtils.decodeSkinValues("" + skins.get(lastSkinKey)))) {
                        setSavedCustomized(lastSkinKey);
                        ThemeUtils.load();
                    }
                } catch (Throwable ignored) {}
            } else {
                // Reached when the main part wrote something, or when nothing was imported at all;
                // the theme is reloaded from what is now stored.
                ThemeUtils.load();
            }
            LocaleHelper.setLocale(getDefaultLocale());
            SharedPreferences.Editor serversEditor = openPreferences("ServersConfig").edit();
            // Server settings are replaced as a whole, with no key filter.
            importEntries(object.optJSONObject("servers"), serversEditor, true, true);
            try {
                // Each home entry carries path "p", link "l", name "n" and folder flag "d". An
                // entry becomes a link file in the home folder only when both path and link are
                // non-empty. A failing entry is skipped and the rest continue, while a malformed
                // array quietly ends the loop.
                JSONArray home = object.optJSONArray("home");
                if (home != null) {
                    for (int index = 0; index < home.length(); index++) {
                        JSONObject item = home.getJSONObject(index);
                        String path = item.optString("p");
                        String link = item.optString("l");
                        String name = item.optString("n");
                        boolean isDirectory = item.optBoolean("d");
                        String homeFolder = AppImpl.settings.getHomeFolder();
                        if (!StringUtils2.isEmpty(path) && !StringUtils2.isEmpty(link)) {
                            try {
                                EncryptionChecker.createLinkFile(homeFolder, name, link, isDirectory);
                            } catch (Throwable ignored) {}
                        }
                    }
                }
            } catch (Throwable ignored) {}
        }
    }

    public final boolean isOpenArchive() {
        AtomicBoolean value = openArchive;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("open_archive", true));
            openArchive = value;
        }
        return value.get();
    }

    public final boolean isSwipeToRefresh() {
        AtomicBoolean value = swipeToRefresh;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("swipe_to_refresh", true));
            swipeToRefresh = value;
        }
        return value.get();
    }

    public final boolean isRememberDeleteOption() {
        AtomicBoolean value = rememberDeleteOption;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("remember_delete_option", false));
            rememberDeleteOption = value;
        }
        return value.get();
    }

    /**
     * Returns 0 when grid_columns was never stored.
     */
    public final int getGridColumns() {
        Integer value = gridColumns;
        if (value == null) {
            value = prefs.getInt("grid_columns", 0);
            gridColumns = value;
        }
        return value;
    }

    /**
     * True only when a main activity exists, it is in landscape, and drawer option 2 is set.
     */
    public final boolean isFixedDrawer() {
        BrowseGridView grid = BaseActivity.browseGrid;
        BaseActivity activity = AppUtils4.mainActivity;
        if (activity == null) {
            activity = null;
        }
        return activity != null && activity.landscape && getDrawerOptions()[2];
    }

    /**
     * Drawer option 3. When drawer_options is missing, its default comes from the has_recent key.
     */
    public final boolean hasRecent() {
        return getDrawerOptions()[3];
    }

    /**
     * Writes a skin backup. With skinData, the "pref" part holds only a "skins" object with that
     * one skin; without it, the part holds all skins through exportPrefs(2). No "type" is written,
     * so importBackup reads type 0, and restorePreferences sees no main part and makes the skin
     * current.
     */
    public final boolean exportSkin(String skinName, String skinData, String folder) {
        try {
            JSONObject object = new JSONObject();
            String date = LocaleHelper.getDateTimeFormat().format(Long.valueOf(System.currentTimeMillis()));
            object.put("title", "FenbeMex");
            object.put("package", AppUtils4.packageName());
            object.put("date", date);
            object.put("pref", exportPrefs(2));
            if (skinData != null) {
                JSONObject skins = new JSONObject();
                skins.put(skinName, skinData);
                JSONObject pref = new JSONObject();
                pref.put("skins", skins);
                object.put("pref", pref);
            } else {
                object.put("pref", exportPrefs(2));
            }
            // The file name prefix is the localized skins label and the skin name, each followed
            // by '_'; writeBackup adds the date and the extension.
            return writeBackup(object, LocaleHelper.getString(R.string.settings_skins) + "_" + skinName + "_", date,
                    folder);
        } catch (Throwable e) {
            AppLogger.error("SETTINGS", StringUtils2.describe(e));
            return false;
        }
    }

    public final boolean isKeepLastModified() {
        AtomicBoolean value = keepLastModified;
        if (value == null) {
            boolean defaultValue = DeviceInfo.canSetLastModified();
            boolean enabled = prefs.getBoolean("keep_last_modified", defaultValue);
            value = new AtomicBoolean(enabled);
            keepLastModified = value;
        }
        return value.get();
    }

    public final boolean isSwipeToShowHide() {
        AtomicBoolean value = swipeToShowHide;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("swipe_to_show_hide", false));
            swipeToShowHide = value;
        }
        return value.get();
    }

    public final boolean isNoThumbnail() {
        AtomicBoolean value = noThumbnail;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("no_thumbnail", false));
            noThumbnail = value;
        }
        return value.get();
    }

    public final boolean isUpdateMediaStore() {
        AtomicBoolean value = updateMediaStore;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("update_media_store", true));
            updateMediaStore = value;
        }
        return value.get();
    }

    public final boolean isCustomAppTitle() {
        AtomicBoolean value = customAppTitle;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("custom_app_title", true));
            customAppTitle = value;
        }
        return value.get();
    }

    /**
     * Reloads when the list is null or empty, so an emptied list is refilled from prefs, or with
     * six default patterns when nothing is stored.
     */
    public final List<String[]> getRegexPatterns() {
        List<String[]> list = regexPatterns;
        if (list == null || list.size() == 0) {
            regexPatterns = new ArrayList<>();
            String stored = prefs.getString("regex_patterns", null);
            if (StringUtils2.isEmpty(stored)) {
                regexPatterns.add(new String[]{LocaleHelper.getString(R.string.replace_a_b), "A", "B", "0", "1"});
                regexPatterns.add(new String[]{LocaleHelper.getString(R.string.add_prefix_a), "^", "A", "0", "1"});
                // This pattern inserts A before the extension: in "photo.jpg" the regex matches
                // ".jpg", and the replacement "A$0" gives "photoA.jpg". The next pattern replaces
                // the same match with ".A", giving "photo.A".
                regexPatterns.add(new String[]{LocaleHelper.getString(R.string.add_suffix_a), ".[^.]{1,9}$", "A$0",
                        "0", "1"});
                regexPatterns.add(new String[]{LocaleHelper.getString(R.string.replace_extension), ".[^.]{1,9}$",
                        ".A", "1", "2"});
                // "^.+\s" greedily takes everything up to the last whitespace, so "my old
                // file.txt" becomes "Afile.txt". The next pattern keeps the last word and swaps
                // its extension, so the same name becomes "file.ext".
                regexPatterns.add(new String[]{"Replace till last space", "^.+\\s", "A", "0", "1"});
                regexPatterns.add(new String[]{"Keep after last space with new ext", ".*\\s([^ ]+)\\.[^.]{1,9}$",
                        "$1.ext", "3", "6"});
            } else {
                String[] entries = StringUtils2.splitCached(stored, 0, "\\|");
                for (String entry : entries) {
                    String[] parts = StringUtils2.splitCached(entry, 0, "&");
                    // An entry that does not split into exactly five parts is skipped.
                    if (parts.length == 5) {
                        String name = parts[0];
                        String regex = parts[1];
                        String replacement = parts[2];
                        String first = parts[3];
                        String second = parts[4];
                        regexPatterns.add(new String[]{AppUtils4.decode(name), AppUtils4.decode(regex),
                                AppUtils4.decode(replacement), first, second});
                    }
                }
            }
        }
        return regexPatterns;
    }

    public final boolean isSwipeNewTab() {
        AtomicBoolean value = swipeNewTab;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("swipe_new_tab", true));
            swipeNewTab = value;
        }
        return value.get();
    }

    public final int getDrawerMode() {
        AtomicInteger value = drawerMode;
        if (value == null) {
            value = new AtomicInteger(prefs.getInt("drawer_mode", 0));
            drawerMode = value;
        }
        return value.get();
    }

    public final boolean isDualPanel() {
        AtomicBoolean value = dualPanel;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("dual_panel", false));
            dualPanel = value;
        }
        return value.get();
    }

    /**
     * The password is stored as given. SharedPreferences treats putString with null as a removal,
     * after which getMainPassword returns null.
     */
    public final void setMainPassword(String password) {
        SharedPreferences.Editor editor = prefsEditor;
        editor.putString("main_password", password);
        editor.commit();
        this.mainPassword = password;
    }

    /**
     * Returns an empty string, not null, when night_skin is unset.
     */
    public final String getNightSkin() {
        String value = nightSkin;
        if (value == null) {
            value = prefs.getString("night_skin", "");
            nightSkin = value;
        }
        return value;
    }

    public final void setViewResetZoom(boolean enabled) {
        SharedPreferences.Editor editor = prefsEditor;
        editor.putBoolean("view_reset_zoom", enabled);
        editor.commit();
        AtomicBoolean value = viewResetZoom;
        if (value != null) {
            value.set(enabled);
        }
    }

    /**
     * Reads straight from prefs with no cache, so it always reflects the last setCustomKey commit.
     */
    public final String getCustomKey(String key, String defaultValue) {
        String customKey = "custom_key_" + key;
        return prefs.getString(customKey, defaultValue);
    }

    public final boolean isShowToolBar() {
        AtomicBoolean value = showToolBar;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("show_tool_bar", true));
            showToolBar = value;
        }
        return value.get();
    }

    public final boolean isFixedEncKey() {
        AtomicBoolean value = fixedEncKey;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("fixed_enc_key", true));
            fixedEncKey = value;
        }
        return value.get();
    }

    // Type 2 exports the skins only.
    public final JSONObject exportPrefs(int type) throws JSONException {
        // Unless type is 2, the result holds main, skins, servers and, when the home folder yields
        // entries, home, which are the keys restorePreferences reads.
        JSONObject object = new JSONObject();
        if (type != 2) {
            object.put("main", toJson(prefs));
        }
        object.put("skins", toJson(openPreferences("Skins")));
        if (type != 2) {
            object.put("servers", toJson(openPreferences("ServersConfig")));
            try {
                JSONArray home = new JSONArray();
                // DataUtils.collect fills the array through a JsonCollector. A failure drops the
                // home part but keeps the rest of the export, and an empty array is left out.
                DataUtils.collect(AppImpl.settings.getHomeFolder(), new JsonCollector(home, (byte) 2));
                if (home.length() > 0) {
                    object.put("home", home);
                }
            } catch (Throwable ignored) {}
        }
        return object;
    }

    public final boolean isPauseThumbLoader() {
        AtomicBoolean value = pauseThumbLoader;
        if (value == null) {
            boolean defaultValue = PAUSE_THUMBS_DEFAULT;
            boolean enabled = prefs.getBoolean("pause_thumb_loader", defaultValue);
            value = new AtomicBoolean(enabled);
            pauseThumbLoader = value;
        }
        return value.get();
    }

    public final void setAllowRoot(boolean enabled) {
        SharedPreferences.Editor editor = prefsEditor;
        editor.putBoolean("allow_root", enabled);
        editor.commit();
        AtomicBoolean value = allowRoot;
        if (value != null) {
            value.set(enabled);
        }
    }

    /**
     * Falls back to LocaleHelper.defaultLocale's text form when default_locale is unset. After an
     * import, restorePreferences passes this value to LocaleHelper.setLocale.
     */
    public final String getDefaultLocale() {
        String value = defaultLocale;
        if (value == null) {
            String fallback = LocaleHelper.defaultLocale.toString();
            value = prefs.getString("default_locale", fallback);
            defaultLocale = value;
        }
        return value;
    }

    public final boolean isOnlyFolderName() {
        AtomicBoolean value = onlyFolderName;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("only_folder_name", false));
            onlyFolderName = value;
        }
        return value.get();
    }

    public final boolean isStartupPassword() {
        AtomicBoolean value = startupPassword;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("startup_password", false));
            startupPassword = value;
        }
        return value.get();
    }

    /**
     * Removes only the listed custom_key_ entries, in one commit; other custom keys are kept.
     */
    public final void clearRememberedChoices() {
        SharedPreferences.Editor editor = prefsEditor;
        editor.remove("custom_key_VIEW_NET_REM");
        editor.remove("custom_key_def_key");
        editor.remove("custom_key_IMG_SLIDE_OPT_REM");
        editor.remove("custom_key_DEF_PASS_REM");
        editor.remove("custom_key_PICK_FILE_REMEMBER");
        editor.remove("custom_key_FAST_TASK_REMEMBER");
        editor.remove("custom_key_DOC_PERM_REM_KEY");
        editor.remove("custom_key_TERMINAL_KEY");
        editor.remove("custom_key_CHECK_ROOT_REM");
        editor.remove("custom_key_VIEW_NET_AUDIO_REM");
        editor.remove("custom_key_VIEW_NET_VIDEO_REM");
        editor.remove("custom_key_VIEW_NET_ARCHIVE_REM");
        editor.remove("custom_key_VIEW_NET_APK_REM");
        editor.remove("custom_key_VIEW_NET_COMIC_REM");
        editor.remove("custom_key_VIEW_NET_KEY_REM");
        editor.remove("custom_key_VIEW_NET_OFFICE_REM");
        editor.remove("custom_key_VIEW_NET_SUBTITLE_REM");
        editor.remove("custom_key_VIEW_NET_MIME_REM");
        editor.remove("custom_key_VIEW_NET_BOOK_REM");
        editor.remove("custom_key_VIEW_NET_DOC_REM");
        editor.remove("custom_key_VIEW_NET_RAW_REM");
        editor.remove("custom_key_VIEW_NET_IMAGE_REM");
        editor.remove("custom_key_VIEW_NET_OTHER_REM");
        editor.commit();
    }

    public final boolean isFileExtension() {
        AtomicBoolean value = fileExtension;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("file_extension", true));
            fileExtension = value;
        }
        return value.get();
    }

    public final boolean isFolderSymbols() {
        AtomicBoolean value = folderSymbols;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("folder_symbols", true));
            folderSymbols = value;
        }
        return value.get();
    }

    public final boolean isSplitActionBar() {
        AtomicBoolean value = splitActionBar;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("split_action_bar", false));
            splitActionBar = value;
        }
        return value.get();
    }

    /**
     * Defaults to the value of Addons.isBeta().
     */
    public final boolean isEnableLogging() {
        AtomicBoolean value = enableLogging;
        if (value == null) {
            boolean defaultValue = Addons.isBeta();
            boolean enabled = prefs.getBoolean("enable_logging", defaultValue);
            value = new AtomicBoolean(enabled);
            enableLogging = value;
        }
        return value.get();
    }

    /**
     * Reading the pattern again also drops dateFormat, so the next getDateFormat builds a format
     * from the new pattern.
     */
    public final String getDatePattern() {
        String value = datePattern;
        if (value == null) {
            value = prefs.getString("date_pattern", null);
            datePattern = value;
            dateFormat = null;
        }
        return value;
    }

    public final boolean isSaveTabsOnExit() {
        AtomicBoolean value = saveTabsOnExit;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("save_tabs_on_exit", false));
            saveTabsOnExit = value;
        }
        return value.get();
    }

    public final String getMainPassword() {
        String value = mainPassword;
        if (value == null) {
            value = prefs.getString("main_password", null);
            mainPassword = value;
        }
        return value;
    }

    /**
     * Parses the stored key=value text into a new Properties object, and returns an empty object
     * when the value is missing or empty. A parse failure is logged, and the object is returned as
     * it stands.
     */
    public final Properties loadProperties(String key) {
        SharedPreferences.Editor editor = prefsEditor;
        Properties properties = new Properties();
        ByteArrayInputStream input = null;
        try {
            String stored = prefs.getString(key, "");
            if (!StringUtils2.isEmpty(stored)) {
                input = new ByteArrayInputStream(StringUtils2.getBytesOrNull(stored, AppUtils4.charset));
                properties.load(input);
            }
        } catch (Throwable e) {
            AppLogger.errorFormat("SETTINGS", "LOAD_PROP", StringUtils2.describe(e));
            // A value too large to load is dropped so the next start does not fail again.
            if (e instanceof OutOfMemoryError) {
                try {
                    editor.putString(key, "");
                    editor.commit();
                    AppLogger.info("SETTINGS", "RESET PROP DONE!");
                } catch (Throwable ignored) {}
            }
        } finally {
            IoUtils.closeQuietly(input);
        }
        return properties;
    }

    /**
     * Defaults to on only for a high-end device whose AppUtils4.performanceLevel is 4 or more.
     */
    public final boolean isAnimations() {
        AtomicBoolean value = animations;
        if (value == null) {
            boolean defaultValue = DeviceInfo.isHighEnd() && AppUtils4.performanceLevel >= 4;
            boolean enabled = prefs.getBoolean("animations", defaultValue);
            value = new AtomicBoolean(enabled);
            animations = value;
        }
        return value.get();
    }

    /**
     * Defaults to on when Addons.isBeta() or Addons.isBronze() is true.
     */
    public final boolean isAllowRoot() {
        AtomicBoolean value = allowRoot;
        if (value == null) {
            boolean defaultValue = Addons.isBeta() || Addons.isBronze();
            boolean enabled = prefs.getBoolean("allow_root", defaultValue);
            value = new AtomicBoolean(enabled);
            allowRoot = value;
        }
        return value.get();
    }

    /**
     * Defaults to what DeviceInfo.hasShizuku() reports.
     */
    public final boolean isShizuku() {
        AtomicBoolean value = shizuku;
        if (value == null) {
            boolean defaultValue = DeviceInfo.hasShizuku();
            boolean enabled = prefs.getBoolean("shizuku", defaultValue);
            value = new AtomicBoolean(enabled);
            shizuku = value;
        }
        return value.get();
    }

    public final boolean isCanTrash() {
        AtomicBoolean value = canTrash;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("can_trash", true));
            canTrash = value;
        }
        return value.get();
    }

    public final boolean isCanUndo() {
        AtomicBoolean value = canUndo;
        if (value == null) {
            boolean defaultValue = DeviceInfo.supportsUndo();
            boolean enabled = prefs.getBoolean("can_undo", defaultValue);
            value = new AtomicBoolean(enabled);
            canUndo = value;
        }
        return value.get();
    }

    public final boolean isAutoFolderPreview() {
        AtomicBoolean value = autoFolderPreview;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("auto_folder_preview", true));
            autoFolderPreview = value;
        }
        return value.get();
    }

    public final boolean isAutoRemount() {
        AtomicBoolean value = autoRemount;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("auto_remount", true));
            autoRemount = value;
        }
        return value.get();
    }

    /**
     * Returns false without reading prefs unless Addons.isBronze() is true, so the stored
     * auto_update value counts only in that case.
     */
    public final boolean isAutoUpdate() {
        if (!Addons.isBronze()) {
            return false;
        }
        AtomicBoolean value = autoUpdate;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("auto_update", false));
            autoUpdate = value;
        }
        return value.get();
    }

    public final boolean isBackToVisitedFolder() {
        AtomicBoolean value = backToVisitedFolder;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("back_to_visited_folder", true));
            backToVisitedFolder = value;
        }
        return value.get();
    }

    public final boolean isCacheThumbs() {
        AtomicBoolean value = cacheThumbs;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("cache_thumbs", true));
            cacheThumbs = value;
        }
        return value.get();
    }

    public final boolean isDragAndDrop() {
        AtomicBoolean value = dragAndDrop;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("drag_and_drop", true));
            dragAndDrop = value;
        }
        return value.get();
    }

    public final boolean isDrawTabClose() {
        AtomicBoolean value = drawTabClose;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("draw_tab_close", true));
            drawTabClose = value;
        }
        return value.get();
    }

    /**
     * Defaults to on for a device that DeviceInfo.isRooted() reports as rooted.
     */
    public final boolean isDetailedViewExtra() {
        AtomicBoolean value = detailedViewExtra;
        if (value == null) {
            boolean defaultValue = DeviceInfo.isRooted();
            boolean enabled = prefs.getBoolean("detailed_view_extra", defaultValue);
            value = new AtomicBoolean(enabled);
            detailedViewExtra = value;
        }
        return value.get();
    }

    public final boolean isFullWakeLock() {
        AtomicBoolean value = fullWakeLock;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("full_wake_lock", true));
            fullWakeLock = value;
        }
        return value.get();
    }

    public final boolean isHighlightVisited() {
        AtomicBoolean value = highlightVisited;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("highlight_visited", true));
            highlightVisited = value;
        }
        return value.get();
    }

    public final boolean isMergeTasks() {
        AtomicBoolean value = mergeTasks;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("merge_tasks", false));
            mergeTasks = value;
        }
        return value.get();
    }

    public final boolean isPinchToZoom() {
        AtomicBoolean value = pinchToZoom;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("pinch_to_zoom", true));
            pinchToZoom = value;
        }
        return value.get();
    }

    public final boolean isPlayBackground() {
        AtomicBoolean value = playBackground;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("play_background", false));
            playBackground = value;
        }
        return value.get();
    }

    public final boolean isViewResetZoom() {
        AtomicBoolean value = viewResetZoom;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("view_reset_zoom", true));
            viewResetZoom = value;
        }
        return value.get();
    }

    public final boolean isSelectByIcon() {
        AtomicBoolean value = selectByIcon;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("select_by_icon", true));
            selectByIcon = value;
        }
        return value.get();
    }

    public final boolean isShowToasts() {
        AtomicBoolean value = showToasts;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("show_toasts", true));
            showToasts = value;
        }
        return value.get();
    }

    public final boolean isChangeViewGlobally() {
        AtomicBoolean value = changeViewGlobally;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("change_view_globally", false));
            changeViewGlobally = value;
        }
        return value.get();
    }

    public final boolean isCropThumbs() {
        AtomicBoolean value = cropThumbs;
        if (value == null) {
            value = new AtomicBoolean(prefs.getBoolean("crop_thumbs", true));
            cropThumbs = value;
        }
        return value.get();
    }

    public final boolean isDataFolderInRoot() {
        AtomicBoolean value = dataFolderInRoot;
        if (value == null) {
            boolean defaultValue = DeviceInfo.isRooted();
            boolean enabled = prefs.getBoolean("data_folder_in_root", defaultValue);
            value = new AtomicBoolean(enabled);
            dataFolderInRoot = value;
        }
        return value.get();
    }

    // Type 0 exports everything, 1 bookmarks only, 2 skins only, 3 the header only.
    public final boolean exportBackup(int type, String folder) {
        // The type decides the parts. db uris are written for types 0 and 1, db packages for type
        // 0 only, and "pref" for types 0 and 2, while type 3 writes the header alone. exportUris
        // also receives the type.
        try {
            JSONObject object = new JSONObject();
            String date = LocaleHelper.getDateTimeFormat().format(Long.valueOf(System.currentTimeMillis()));
            object.put("title", "FenbeMex");
            object.put("package", AppUtils4.packageName());
            object.put("date", date);
            object.put("type", type);
            if (type != 2 && type != 3) {
                JSONObject db;
                // The database is read under the AppImpl.zipHelper lock, the same lock
                // importBackup holds while importing.
                synchronized (AppImpl.zipHelper) {
                    db = new JSONObject();
                    db.put("uris", UriDatabase.exportUris(type));
                    if (type == 0) {
                        db.put("packages", UriDatabase.exportPackages());
                    }
                }
                object.put("db", db);
            }
            if (type != 1 && type != 3) {
                object.put("pref", exportPrefs(type));
            }
            // The prefix is the localized bookmarks label plus '_' for type 1, the skins label
            // plus '_' for type 2, and nothing for other types.
            return writeBackup(object, type != 1 ? type != 2 ? "" : LocaleHelper.getString(R.string.settings_skins) + "_"
                    : LocaleHelper.getString(R.string.bookmarks) + "_", date, folder);
        } catch (Throwable e) {
            AppLogger.error("SETTINGS", StringUtils2.describe(e));
            return false;
        }
    }

    // Remembered choices and small values kept as custom keys, under the names their callers use.
    public final String getString(String key, String defaultValue) { return getCustomKey(key, defaultValue); }
    public final void putString(String key, String value) { setCustomKey(key, value); }
    public final String get(String key, String defaultValue) { return getCustomKey(key, defaultValue); }
    public final void put(String key, String value) { setCustomKey(key, value); }

    // Settings that many classes read under these names.

    // Settings read straight from prefs, with the defaults their callers imply.
    public final boolean isTabsLocked() { return prefs.getBoolean("tabs_locked", false); }
    /**
     * These read prefs on every call and keep no cache, so clearCache does not affect them and a
     * committed write shows at once.
     */
    public final boolean reverseButtons() { return prefs.getBoolean("reverse_buttons", false); }
    public final boolean useSystemRipple() { return prefs.getBoolean("system_ripple", false); }
    public final boolean isIndexEnabled() { return prefs.getBoolean("index_files", false); }
    public final boolean hideTabMenu() { return prefs.getBoolean("hide_tab_menu", false); }
    public final boolean keepOriginalIcons() { return prefs.getBoolean("keep_original_icons", false); }
    /**
     * Unlike its neighbours, this one goes through the cached isFolderSymbols, so clearCache does
     * affect it.
     */
    public final boolean showFolderBadges() { return isFolderSymbols(); }
    public final boolean isTabBarSeparate() { return prefs.getBoolean("tab_bar_separate", false); }
    public final boolean ignoreUsbAttach() { return prefs.getBoolean("ignore_usb_attach", false); }
    public final boolean autoBottomBar() { return prefs.getBoolean("auto_bottom_bar", false); }
    public final boolean isDownsampleEnabled() { return prefs.getBoolean("downsample_images", true); }
    public final boolean isStartInRoot() { return isChangeViewGlobally(); }
    public final boolean useWidePadding() { return prefs.getBoolean("wide_padding", false); }
    public final boolean useWideTabs() { return prefs.getBoolean("wide_tabs", false); }
    public final boolean openTasksDirectly() { return prefs.getBoolean("open_tasks_directly", false); }
    public final boolean isReverseHistory() { return prefs.getBoolean("reverse_history", false); }
    public final boolean showFolderInfo() { return prefs.getBoolean("folder_info", true); }
    public final boolean useDialogSettings() { return prefs.getBoolean("dialog_settings", false); }
    public final boolean truncatePath() { return prefs.getBoolean("truncate_path", true); }
    // The drawer's hub page: 0 bookmarks, 1 history.
    public final int getHubTab() { return prefs.getInt("hub_tab", 0); }
    /**
     * editor is the same object as prefsEditor, so this commit also commits any other pending
     * edit.
     */
    public final void setHubTab(int tab) { editor.putInt("hub_tab", tab); editor.commit(); }
    // Which bars slide away while the grid scrolls, when show_hide_bars_scroll is on.
    public final boolean autoHideTabBar() { return prefs.getBoolean("auto_hide_tab_bar", true); }
    public final boolean autoHideToolbar() { return prefs.getBoolean("auto_hide_tool_bar", true); }

    /**
     * BaseSettings receives a new FixedBuffer before any field of this class is set; prefs and
     * prefsEditor are opened only after super returns.
     */
    public SettingsStore() {
        super(new FixedBuffer(384));
    }

    @Override
    public final java.lang.Object clone() throws CloneNotSupportedException {
        BaseSettings backupStore = (SettingsStore) super.clone();
        // The clone gets a new FixedBuffer built from this one, so the two stores never hold the
        // same digest object.
        backupStore.digest = new FixedBuffer((FixedBuffer) digest);
        return backupStore;
    }
}

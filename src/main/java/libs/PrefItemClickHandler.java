/*
 * Reacts to a tap on one row of a settings option list by either flipping a single setting or
 * running a reset action, chosen by the byte mode fixed at construction. onItemClick sends mode 0
 * to toggleSetting and every other mode to resetAll. Both look up the tapped ListEntry in the
 * shared items list by position and branch on its itemId string resource. Each change is written
 * through AppImpl.storage's editor with an immediate commit, then copied into the store's
 * in-memory AtomicBoolean when that cache is non-null, so the committed preference and the cache
 * agree. Changes that affect the calling screen OR bits into the activity's resultFlags and hand
 * the total to setResult; any Throwable inside the work is logged and reported with a failure
 * toast rather than thrown.
 */
package libs;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.View;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.ConfigServerActivity;
import com.fenbemex.activities.PreferenceActivity;

import com.fenbemex.beta.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds only four final references set once in the constructor, so one instance can serve every
 * click of its list. Its own monitor is the lock that both handlers take.
 */
public final class PrefItemClickHandler extends AbstractBase {

    /**
     * Supplies the checked and unchecked icons, the accumulating resultFlags and the dialogs
     * opened by some rows. The reset paths also clear its theme cache.
     */
    public final PreferenceActivity activity;
    /**
     * Raw list whose elements are cast to ListEntry. A click position is used directly as an
     * index, and toggleSetting also reads the rows at position + 1 and position - 1.
     */
    public final ArrayList items;
    /**
     * Closed after every reset action that finishes without an exception and by the three
     * toggle-mode rows that open another dialog; a plain toggle leaves it open.
     */
    public final OptionDialog dialog;
    /**
     * Zero selects toggling; any other value, negative bytes included, selects the reset actions.
     */
    public final byte mode;

    /**
     * The list reference is kept, not copied, so changes the caller later makes to that list are
     * seen by the next click.
     */
    public PrefItemClickHandler(PreferenceActivity activity, ArrayList items, OptionDialog dialog, byte mode) {
        super();

        this.mode = mode;
        this.activity = activity;
        this.items = items;
        this.dialog = dialog;
    }

    /**
     * Runs the reset named by the tapped row: "all" restores defaults across the settings store,
     * "theme" reloads the theme folder, "remember" forgets remembered choices and package rows,
     * "servers" empties the ServersConfig preferences and "password" clears the main password. A
     * row with any other id still reaches the dismiss and the done toast, with nothing changed.
     */
    private void resetAll(View v, int position) {
        // Locks the handler so that a reset and a toggle, or two resets, on this instance never
        // interleave their editor writes.
        synchronized (this) {
            // This lookup sits before the try, so an out-of-range position or an element that is
            // not a ListEntry throws to the caller instead of showing the failed toast.
            ListEntry item = (ListEntry) items.get(position);
            try {
                if (item.itemId == R.string.all) {
                    // Starts a background thread with task code 12 and does not wait for it, so it
                    // runs alongside the preference writes below.
                    new InterruptibleThread(new TaskRunnable((byte) 12)).start();
                    AppImpl.zipHelper.refreshAll(null, false, null, false, false);
                    // The swipe pair is left with new-tab on and loop off. toggleSetting treats
                    // these two rows as exclusive, drawing the neighbour unchecked whenever one is
                    // turned on.
                    AppImpl.storage.setSwipeNewTab(true);
                    AppImpl.storage.setSwipeLoop(false);
                    // Each block from here repeats one pattern: put the default under its key,
                    // commit it, then set the matching AtomicBoolean only if it already exists.
                    // The key string has to match the one toggleSetting writes for the same row,
                    // here the settings_merge_tasks row.
                    SettingsStore store = AppImpl.storage;
                    boolean value = false;

                    Editor editor = store.editor;
                    editor.putBoolean("merge_tasks", value);
                    // commit on an Android SharedPreferences editor writes synchronously before
                    // returning, so each default is stored before the next block stages its own;
                    // every block reads the same store.editor field.
                    editor.commit();
                    AtomicBoolean flag = store.mergeTasks;
                    // When the cache is null no AtomicBoolean exists yet for this setting, so only
                    // the committed preference changes.
                    if (flag != null) {
                        flag.set(value);
                    }

                    store = AppImpl.storage;
                    value = false;

                    editor = store.editor;
                    editor.putBoolean("tap_to_execute", value);
                    editor.commit();
                    flag = store.tapToExecute;
                    if (flag != null) {
                        flag.set(value);
                    }

                    SettingsStore computedStore = AppImpl.storage;
                    // Transition by scroll defaults to on only when the device is neither a TV nor
                    // a large screen. A phone gives !false && !false = true; a tablet with
                    // isLargeScreen true gives false.
                    value = !DeviceInfo.isTv() && !AppImpl.isLargeScreen;

                    editor = computedStore.editor;
                    editor.putBoolean("transition_by_scroll", value);
                    editor.commit();
                    flag = computedStore.transitionByScroll;
                    if (flag != null) {
                        flag.set(value);
                    }

                    store = AppImpl.storage;
                    value = false;

                    editor = store.editor;
                    editor.putBoolean("split_action_bar", value);
                    editor.commit();
                    // toggleSetting flips this same key for settings_split_action_bar and adds
                    // result flag 4 there; the reset adds 126 at the end, which contains 4.
                    flag = store.splitActionBar;
                    if (flag != null) {
                        flag.set(value);
                    }

                    store = AppImpl.storage;
                    value = false;

                    editor = store.editor;
                    editor.putBoolean("startup_password", value);
                    editor.commit();
                    flag = store.startupPassword;
                    if (flag != null) {
                        flag.set(value);
                    }

                    store = AppImpl.storage;
                    value = false;

                    editor = store.editor;
                    editor.putBoolean("bottom_bar", value);
                    editor.commit();
                    // When toggleSetting flips bottom_bar it also rebuilds the settings list and
                    // invalidates the main page. The reset does neither here; its screen-side
                    // effects are the theme cache clear and the result flags at its end.
                    flag = store.bottomBar;
                    if (flag != null) {
                        flag.set(value);
                    }

                    store = AppImpl.storage;
                    value = false;

                    editor = store.editor;
                    editor.putBoolean("only_folder_name", value);
                    editor.commit();
                    flag = store.onlyFolderName;
                    if (flag != null) {
                        flag.set(value);
                    }

                    store = AppImpl.storage;
                    value = true;

                    editor = store.editor;
                    editor.putBoolean("show_tab_bar", value);
                    editor.commit();
                    // The tab bar is shown by default. toggleSetting flips it for
                    // settings_show_tab_bar and adds flag 32, which 126 includes.
                    flag = store.showTabBar;
                    if (flag != null) {
                        flag.set(value);
                    }

                    computedStore = AppImpl.storage;
                    // The default of isBreadcrumb: true on a high-end device or a large screen.
                    value = DeviceInfo.isHighEnd() || AppImpl.isLargeScreen;

                    editor = computedStore.editor;
                    editor.putBoolean("breadcrumb", value);
                    editor.commit();
                    flag = computedStore.breadcrumb;
                    if (flag != null) {
                        flag.set(value);
                    }

                    store = AppImpl.storage;
                    value = true;

                    editor = store.editor;
                    editor.putBoolean("show_tool_bar", value);
                    editor.commit();
                    flag = store.showToolBar;
                    if (flag != null) {
                        flag.set(value);
                    }

                    // Root access defaults to on only in beta or bronze builds, per the Addons
                    // checks. It goes through a setter instead of the editor pattern used for most
                    // keys.
                    AppImpl.storage.setAllowRoot(Addons.isBeta() || Addons.isBronze());
                    // setenforce is written with no in-memory field update, so only the stored
                    // preference changes.
                    Editor enforceEditor = AppImpl.storage.editor;
                    enforceEditor.putBoolean("setenforce", false);
                    enforceEditor.commit();
                    store = AppImpl.storage;
                    value = true;

                    editor = store.editor;
                    editor.putBoolean("auto_remount", value);
                    editor.commit();
                    flag = store.autoRemount;
                    if (flag != null) {
                        flag.set(value);
                    }

                    store = AppImpl.storage;
                    value = false;

                    editor = store.editor;
                    editor.putBoolean("auto_update", value);
                    editor.commit();
                    // In toggleSetting this key flips only on bronze builds, but the reset writes
                    // false whatever the build.
                    flag = store.autoUpdate;
                    if (flag != null) {
                        flag.set(value);
                    }

                    store = AppImpl.storage;
                    value = true;

                    editor = store.editor;
                    editor.putBoolean("swipe_to_refresh", value);
                    editor.commit();
                    flag = store.swipeToRefresh;
                    if (flag != null) {
                        flag.set(value);
                    }

                    store = AppImpl.storage;
                    value = false;

                    editor = store.editor;
                    editor.putBoolean("save_tabs_on_exit", value);
                    editor.commit();
                    flag = store.saveTabsOnExit;
                    if (flag != null) {
                        flag.set(value);
                    }

                    store = AppImpl.storage;
                    value = true;

                    editor = store.editor;
                    editor.putBoolean("draw_tab_close", value);
                    editor.commit();
                    flag = store.drawTabClose;
                    if (flag != null) {
                        flag.set(value);
                    }

                    computedStore = AppImpl.storage;
                    // Data folder in root defaults to whether the device reports root;
                    // toggleSetting flips the same key for settings_data_folder_in_root.
                    value = DeviceInfo.isRooted();

                    editor = computedStore.editor;
                    editor.putBoolean("data_folder_in_root", value);
                    editor.commit();
                    flag = computedStore.dataFolderInRoot;
                    if (flag != null) {
                        flag.set(value);
                    }

                    store = AppImpl.storage;
                    value = true;

                    editor = store.editor;
                    editor.putBoolean("custom_usb_otg", value);
                    editor.commit();
                    flag = store.customUsbOtg;
                    if (flag != null) {
                        flag.set(value);
                    }

                    store = AppImpl.storage;
                    value = true;

                    editor = store.editor;
                    editor.putBoolean("select_by_icon", value);
                    editor.commit();
                    flag = store.selectByIcon;
                    if (flag != null) {
                        flag.set(value);
                    }

                    store = AppImpl.storage;
                    value = false;

                    editor = store.editor;
                    editor.putBoolean("keep_last_modified", value);
                    editor.commit();
                    flag = store.keepLastModified;
                    if (flag != null) {
                        flag.set(value);
                    }

                    AppImpl.storage.setViewResetZoom(true);
                    store = AppImpl.storage;
                    // The empty string becomes the stored date pattern. datePattern and dateFormat
                    // are assigned directly rather than through a setter, and dateFormat is set to
                    // null in the same step, so the two fields change together.
                    String text = "";
                    editor = store.editor;
                    editor.putString("date_pattern", text);
                    editor.commit();
                    store.datePattern = text;
                    store.dateFormat = null;
                    store = AppImpl.storage;
                    value = true;

                    editor = store.editor;
                    editor.putBoolean("open_archive", value);
                    editor.commit();
                    flag = store.openArchive;
                    if (flag != null) {
                        flag.set(value);
                    }

                    store = AppImpl.storage;
                    value = true;

                    editor = store.editor;
                    editor.putBoolean("show_toasts", value);
                    editor.commit();
                    flag = store.showToasts;
                    if (flag != null) {
                        flag.set(value);
                    }

                    store = AppImpl.storage;
                    value = true;

                    editor = store.editor;
                    editor.putBoolean("full_wake_lock", value);
                    editor.commit();
                    flag = store.fullWakeLock;
                    if (flag != null) {
                        flag.set(value);
                    }

                    store = AppImpl.storage;
                    // Logging defaults to whatever Addons.isBeta() returns. Unlike toggleSetting,
                    // the reset does not start the logger thread or the shutdown thread; it only
                    // writes the flag.
                    value = Addons.isBeta();

                    editor = store.editor;
                    editor.putBoolean("enable_logging", value);
                    editor.commit();
                    flag = store.enableLogging;
                    if (flag != null) {
                        flag.set(value);
                    }

                    store = AppImpl.storage;
                    // The default of isAnimations: on only for a high-end device at performance
                    // level 4 or above.
                    value = DeviceInfo.isHighEnd() && AppUtils4.performanceLevel >= 4 ? true : false;

                    editor = store.editor;
                    editor.putBoolean("animations", value);
                    editor.commit();
                    flag = store.animations;
                    if (flag != null) {
                        flag.set(value);
                    }

                    // Shizuku use defaults to whether DeviceInfo.hasShizuku() reports it, written
                    // through the store's setter just as the toggle path does.
                    AppImpl.storage.setShizuku(DeviceInfo.hasShizuku());
                    store = AppImpl.storage;
                    value = true;

                    editor = store.editor;
                    editor.putBoolean("update_media_store", value);
                    editor.commit();
                    flag = store.updateMediaStore;
                    if (flag != null) {
                        flag.set(value);
                    }

                    // Undo and trash both default to on, the same keys the settings_can_undo and
                    // settings_trash rows flip in toggleSetting.
                    store = AppImpl.storage;
                    value = true;

                    editor = store.editor;
                    editor.putBoolean("can_undo", value);
                    editor.commit();
                    flag = store.canUndo;
                    if (flag != null) {
                        flag.set(value);
                    }

                    store = AppImpl.storage;
                    value = true;

                    editor = store.editor;
                    editor.putBoolean("can_trash", value);
                    editor.commit();
                    flag = store.canTrash;
                    if (flag != null) {
                        flag.set(value);
                    }

                    store = AppImpl.storage;
                    value = false;

                    editor = store.editor;
                    editor.putBoolean("remember_delete_option", value);
                    editor.commit();
                    flag = store.rememberDeleteOption;
                    if (flag != null) {
                        flag.set(value);
                    }

                    store = AppImpl.storage;
                    value = true;

                    editor = store.editor;
                    editor.putBoolean("fixed_enc_key", value);
                    editor.commit();
                    flag = store.fixedEncKey;
                    if (flag != null) {
                        flag.set(value);
                    }

                    store = AppImpl.storage;
                    value = false;

                    editor = store.editor;
                    editor.putBoolean("play_background", value);
                    editor.commit();
                    flag = store.playBackground;
                    if (flag != null) {
                        flag.set(value);
                    }

                    // The saved customization is cleared through its setter with null.
                    AppImpl.storage.setSavedCustomized(null);
                    SettingsStore textStore = AppImpl.storage;

                    editor = textStore.editor;
                    // text is still the empty string set for date_pattern above. The same value
                    // goes into autoTasks here and into nightSkin in the next step.
                    editor.putString("custom_key_AUTO_TASKS", text);
                    editor.commit();
                    textStore.autoTasks = text;
                    textStore = AppImpl.storage;

                    editor = textStore.editor;
                    editor.putString("night_skin", text);
                    editor.commit();
                    textStore.nightSkin = text;
                    textStore = AppImpl.storage;
                    // From here text is null, so home_folder is cleared. On Android, a null passed
                    // to putString removes the key when the editor commits, and the in-memory
                    // homeFolder becomes null too.
                    text = null;

                    editor = textStore.editor;
                    editor.putString("home_folder", text);
                    editor.commit();
                    textStore.homeFolder = text;
                    textStore = AppImpl.storage;
                    value = false;

                    editor = textStore.editor;
                    editor.putBoolean("notify_pkg_update", value);
                    editor.commit();
                    flag = textStore.notifyPkgUpdate;
                    if (flag != null) {
                        flag.set(value);
                    }

                    textStore = AppImpl.storage;
                    value = true;

                    editor = textStore.editor;
                    editor.putBoolean("back_to_visited_folder", value);
                    editor.commit();
                    flag = textStore.backToVisitedFolder;
                    if (flag != null) {
                        flag.set(value);
                    }

                    // Integers follow the boolean pattern: both grid values are stored as 0, and
                    // the cached Integer is replaced only when it is already non-null.
                    SettingsStore gridStore = AppImpl.storage;
                    Integer zero = 0;

                    Editor gridEditor = gridStore.editor;
                    gridEditor.putInt("grid_columns", zero);
                    gridEditor.commit();
                    if (gridStore.gridColumns != null) {
                        gridStore.gridColumns = zero;
                    }

                    gridStore = AppImpl.storage;
                    zero = 0;

                    gridEditor = gridStore.editor;
                    gridEditor.putInt("grid_font_size", zero);
                    gridEditor.commit();
                    if (gridStore.gridFontSize != null) {
                        gridStore.gridFontSize = zero;
                    }

                    store = AppImpl.storage;
                    value = true;

                    editor = store.editor;
                    editor.putBoolean("custom_app_title", value);
                    editor.commit();
                    flag = store.customAppTitle;
                    if (flag != null) {
                        flag.set(value);
                    }

                    store = AppImpl.storage;
                    value = true;

                    editor = store.editor;
                    editor.putBoolean("pinch_to_zoom", value);
                    editor.commit();
                    flag = store.pinchToZoom;
                    if (flag != null) {
                        flag.set(value);
                    }

                    AppImpl.storage.setViewResetZoom(true);
                    AppImpl.storage.setShowHidden(true);
                    store = AppImpl.storage;
                    value = true;

                    editor = store.editor;
                    editor.putBoolean("drag_and_drop", value);
                    editor.commit();
                    flag = store.dragAndDrop;
                    if (flag != null) {
                        flag.set(value);
                    }

                    store = AppImpl.storage;
                    value = false;

                    editor = store.editor;
                    editor.putBoolean("swipe_to_show_hide", value);
                    editor.commit();
                    flag = store.swipeToShowHide;
                    if (flag != null) {
                        flag.set(value);
                    }

                    computedStore = AppImpl.storage;
                    // Detailed view extra defaults to DeviceInfo.isLargeScreen(), a call into
                    // DeviceInfo, whereas the transition and breadcrumb defaults above read the
                    // AppImpl.isLargeScreen field.
                    value = DeviceInfo.isLargeScreen();

                    editor = computedStore.editor;
                    editor.putBoolean("detailed_view_extra", value);
                    editor.commit();
                    flag = computedStore.detailedViewExtra;
                    if (flag != null) {
                        flag.set(value);
                    }

                    SettingsStore thumbStore = AppImpl.storage;
                    // Uses the store's own PAUSE_THUMBS_DEFAULT constant instead of a literal, so
                    // this default follows whatever SettingsStore declares.
                    value = SettingsStore.PAUSE_THUMBS_DEFAULT;

                    Editor thumbEditor = thumbStore.editor;
                    thumbEditor.putBoolean("pause_thumb_loader", value);
                    thumbEditor.commit();
                    flag = thumbStore.pauseThumbLoader;
                    if (flag != null) {
                        flag.set(value);
                    }

                    store = AppImpl.storage;
                    value = true;

                    editor = store.editor;
                    editor.putBoolean("cache_thumbs", value);
                    editor.commit();
                    flag = store.cacheThumbs;
                    if (flag != null) {
                        flag.set(value);
                    }

                    store = AppImpl.storage;
                    value = true;

                    editor = store.editor;
                    editor.putBoolean("highlight_visited", value);
                    editor.commit();
                    flag = store.highlightVisited;
                    if (flag != null) {
                        flag.set(value);
                    }

                    store = AppImpl.storage;
                    value = true;

                    editor = store.editor;
                    editor.putBoolean("file_extension", value);
                    editor.commit();
                    flag = store.fileExtension;
                    if (flag != null) {
                        flag.set(value);
                    }

                    store = AppImpl.storage;
                    value = false;

                    editor = store.editor;
                    editor.putBoolean("full_filename", value);
                    editor.commit();
                    flag = store.fullFilename;
                    if (flag != null) {
                        flag.set(value);
                    }

                    store = AppImpl.storage;
                    value = false;

                    editor = store.editor;
                    editor.putBoolean("dual_panel", value);
                    editor.commit();
                    flag = store.dualPanel;
                    if (flag != null) {
                        flag.set(value);
                    }

                    store = AppImpl.storage;
                    value = false;

                    editor = store.editor;
                    editor.putBoolean("crop_thumbs", value);
                    editor.commit();
                    flag = store.cropThumbs;
                    if (flag != null) {
                        flag.set(value);
                    }

                    store = AppImpl.storage;
                    value = false;

                    editor = store.editor;
                    editor.putBoolean("full_dual_panel", value);
                    editor.commit();
                    flag = store.fullDualPanel;
                    if (flag != null) {
                        flag.set(value);
                    }

                    store = AppImpl.storage;
                    value = true;

                    editor = store.editor;
                    editor.putBoolean("auto_folder_preview", value);
                    editor.commit();
                    flag = store.autoFolderPreview;
                    if (flag != null) {
                        flag.set(value);
                    }

                    store = AppImpl.storage;
                    value = true;

                    editor = store.editor;
                    editor.putBoolean("folder_symbols", value);
                    editor.commit();
                    flag = store.folderSymbols;
                    if (flag != null) {
                        flag.set(value);
                    }

                    store = AppImpl.storage;
                    value = false;

                    editor = store.editor;
                    editor.putBoolean("no_thumbnail", value);
                    editor.commit();
                    flag = store.noThumbnail;
                    if (flag != null) {
                        flag.set(value);
                    }

                    store = AppImpl.storage;
                    value = false;

                    editor = store.editor;
                    editor.putBoolean("change_view_globally", value);
                    editor.commit();
                    flag = store.changeViewGlobally;
                    if (flag != null) {
                        flag.set(value);
                    }

                    // Folder icons are reset by passing a new empty HashMap to the setter.
                    AppImpl.storage.setFolderIcons(new HashMap());
                    SettingsStore keyStore = AppImpl.storage;
                    Editor keyEditor = keyStore.editor;
                    // drop every custom key and radio entry
                    Iterator keys = keyStore.prefs.getAll().keySet().iterator();
                    // Removals are only staged on keyEditor while iterating the map that getAll()
                    // returned, so the map being walked is not modified during the loop.
                    // custom_key_AUTO_TASKS, committed above, is present in that map and is
                    // removed here, while the in-memory autoTasks field keeps its empty string.
                    while (true) {
                        if (!keys.hasNext()) {
                            break;
                        }

                        String key = ((String) keys.next());
                        // A key survives only if it starts with neither prefix. For example,
                        // "RADIO_x" and "custom_key_y" are removed, while "show_toasts" is kept by
                        // the continue.
                        if (!(key.startsWith("custom_key_"))) {
                            if (!(key.startsWith("RADIO_"))) {
                                continue;
                            }
                        }

                        keyEditor.remove(key);
                    }

                    // A single commit applies every staged removal at once; when no key matched,
                    // the commit has nothing new to write.
                    keyEditor.commit();
                    // The master password is cleared through its setter, the same call the
                    // password row makes on its own.
                    AppImpl.storage.setMainPassword(null);
                    boolean serverEditing = ConfigServerActivity.editing;
                    // Server entries live in a separate preference file named ServersConfig. A
                    // null result skips the clear; otherwise every key in that file is removed and
                    // committed synchronously.
                    SharedPreferences serverPrefs = SettingsStore.openPreferences("ServersConfig");
                    if (serverPrefs != null) {
                        Editor serverEditor = serverPrefs.edit();
                        serverEditor.clear();
                        serverEditor.commit();
                    }

                    // The saved default locale is set to "en".
                    PreferenceActivity.saveDefaultLocale("en");
                    // The theme directory is reloaded before the activity's theme cache is
                    // cleared; the theme row below runs the same two calls in the same order.
                    SdFileSystem.reload(ThemeUtils.getThemeDir(), false);
                    this.activity.clearThemeCache();
                    // The compound assignment stores the new flags back in the activity and passes
                    // the total to setResult, so flags accumulate over every click. 126 is 2 | 4 |
                    // 8 | 16 | 32 | 64: it covers the 4, 8, 32 and 64 the toggles set individually
                    // and the 4 inside their 2052 (2048 | 4), but not 2048.
                    this.activity.setResult(this.activity.resultFlags |= 126);
                }
                else if (item.itemId == R.string.theme) {
                    // The theme reset is the same reload and cache clear as the end of the full
                    // reset, without result flags.
                    PreferenceActivity prefActivity = this.activity;
                    boolean updating = PreferenceActivity.checkingUpdates;
                    SdFileSystem.reload(ThemeUtils.getThemeDir(), false);
                    prefActivity.clearThemeCache();
                }
                else if (item.itemId == R.string.remember) {
                    // Clears remembered choices in the store, then calls deleteRows on the
                    // packages table with a null selection and null arguments.
                    AppImpl.storage.clearRememberedChoices();
                    UriDatabase.deleteRows("packages", null, null);
                }
                else if (item.itemId == R.string.servers) {
                    // The same ServersConfig wipe as in the full reset, and likewise with no
                    // result flags.
                    boolean serverEditing = ConfigServerActivity.editing;
                    SharedPreferences serverPrefs = SettingsStore.openPreferences("ServersConfig");
                    if (serverPrefs != null) {
                        Editor serverEditor = serverPrefs.edit();
                        serverEditor.clear();
                        serverEditor.commit();
                    }
                }
                else if (item.itemId == R.string.password) {
                    // Only the main password is cleared; every other setting is left as it is.
                    AppImpl.storage.setMainPassword(null);
                }

                // Reached after every branch, including an itemId that matches none, so the dialog
                // closes and the done toast shows whenever no exception was thrown.
                this.dialog.dismiss();
                ToastUtils.showToast(R.string.done);
            }
            catch (Throwable e) {
                // On any Throwable the dialog stays open and the failed toast shows. Settings
                // written before the failure remain committed, since each step committed on its
                // own.
                AppLogger.errorFormat("PrefAct", "RESET", StringUtils2.stackTrace(e));
                ToastUtils.showToast(R.string.failed);
            }

            return;
        }
    }

    /**
     * Flips the setting behind the tapped row, reads the result back through the store's getter
     * and draws the row with the checked or unchecked icon. The reset, custom date and export rows
     * instead open another dialog, dismiss this one and return before any row update.
     */
    private void toggleSetting(View v, int position) {
        synchronized (this) {
            ListEntry item = (ListEntry) items.get(position);
            // prefActivity only holds the activity for setResult. checked starts false, so a row
            // whose branch writes nothing, such as the updates row on a non-bronze build, is drawn
            // unchecked.
            PreferenceActivity prefActivity = null;
            boolean checked = false;
            // newValue starts true, but every branch that uses it assigns it first.
            boolean newValue = true;
            try {
                if (item.itemId == R.string.settings_updates) {
                    // The auto-update flag flips only on a bronze build; on any other build this
                    // branch does nothing and checked stays false.
                    if (Addons.isBronze()) {
                        SettingsStore store = AppImpl.storage;
                        newValue = !store.isAutoUpdate();

                        Editor editor = store.editor;
                        editor.putBoolean("auto_update", newValue);
                        editor.commit();
                        AtomicBoolean flag = store.autoUpdate;
                        if (flag != null) {
                            flag.set(newValue);
                        }

                        // checked comes from the getter after the write, not from newValue, so the
                        // row shows what the store reports.
                        checked = AppImpl.storage.isAutoUpdate();
                        // Turning auto-update on starts an update check at once; turning it off
                        // starts nothing.
                        if (checked) {
                            PreferenceActivity.checkUpdates(false, false);
                        }
                    }
                }
                else if (item.itemId == R.string.settings_allow_root) {
                    // Root access goes through the setter. Result flags 2052 are 2048 | 4, the
                    // same pair the auto-remount row adds.
                    AppImpl.storage.setAllowRoot(!AppImpl.storage.isAllowRoot());
                    checked = AppImpl.storage.isAllowRoot();
                    prefActivity = this.activity;
                    prefActivity.setResult(this.activity.resultFlags |= 2052);
                }
                else if (item.itemId == R.string.settings_auto_remount) {
                    SettingsStore store = AppImpl.storage;
                    newValue = !store.isAutoRemount();

                    Editor editor = store.editor;
                    editor.putBoolean("auto_remount", newValue);
                    editor.commit();
                    AtomicBoolean flag = store.autoRemount;
                    if (flag != null) {
                        flag.set(newValue);
                    }

                    checked = AppImpl.storage.isAutoRemount();
                    prefActivity = this.activity;
                    prefActivity.setResult(this.activity.resultFlags |= 2052);
                }
                else if (item.itemId == R.string.settings_data_folder_in_root) {
                    SettingsStore store = AppImpl.storage;
                    newValue = !store.isDataFolderInRoot();

                    Editor editor = store.editor;
                    editor.putBoolean("data_folder_in_root", newValue);
                    editor.commit();
                    AtomicBoolean flag = store.dataFolderInRoot;
                    if (flag != null) {
                        flag.set(newValue);
                    }

                    // Data folder in root sets no result flag, so the calling screen's result is
                    // unchanged by this row.
                    checked = AppImpl.storage.isDataFolderInRoot();
                }
                else if (item.itemId == R.string.settings_swipe_new_tab) {
                    AppImpl.storage.setSwipeNewTab(!AppImpl.storage.isSwipeNewTab());
                    // When new-tab swipe ends up on, the row at position + 1 is drawn unchecked.
                    // Only that row's icon and check mark change; no preference is written for it
                    // here.
                    checked = AppImpl.storage.isSwipeNewTab();
                    if (checked) {
                        ListEntry neighbor = (ListEntry) items.get(position + 1);
                        neighbor.icon = this.activity.uncheckedIcon;
                        neighbor.setChecked(false);
                    }
                }
                else if (item.itemId == R.string.settings_swipe_loop) {
                    AppImpl.storage.setSwipeLoop(!AppImpl.storage.isSwipeLoop());
                    // Mirror of the new-tab branch: turning loop on draws the row at position - 1
                    // unchecked.
                    checked = AppImpl.storage.isSwipeLoop();
                    if (checked) {
                        ListEntry neighbor = (ListEntry) items.get(position - 1);
                        neighbor.icon = this.activity.uncheckedIcon;
                        neighbor.setChecked(false);
                    }
                }
                else if (item.itemId == R.string.settings_update_media_store) {
                    SettingsStore store = AppImpl.storage;
                    newValue = !store.isUpdateMediaStore();

                    Editor editor = store.editor;
                    editor.putBoolean("update_media_store", newValue);
                    editor.commit();
                    AtomicBoolean flag = store.updateMediaStore;
                    if (flag != null) {
                        flag.set(newValue);
                    }

                    checked = AppImpl.storage.isUpdateMediaStore();
                }
                else if (item.itemId == R.string.settings_merge_tasks) {
                    SettingsStore store = AppImpl.storage;
                    newValue = !store.isMergeTasks();

                    Editor editor = store.editor;
                    editor.putBoolean("merge_tasks", newValue);
                    editor.commit();
                    AtomicBoolean flag = store.mergeTasks;
                    if (flag != null) {
                        flag.set(newValue);
                    }

                    checked = AppImpl.storage.isMergeTasks();
                }
                else if (item.itemId == R.string.settings_tap_execute) {
                    SettingsStore store = AppImpl.storage;
                    newValue = !store.isTapToExecute();

                    Editor editor = store.editor;
                    editor.putBoolean("tap_to_execute", newValue);
                    editor.commit();
                    AtomicBoolean flag = store.tapToExecute;
                    if (flag != null) {
                        flag.set(newValue);
                    }

                    checked = AppImpl.storage.isTapToExecute();
                }
                else if (item.itemId == R.string.settings_split_action_bar) {
                    SettingsStore store = AppImpl.storage;
                    newValue = !store.isSplitActionBar();

                    Editor editor = store.editor;
                    editor.putBoolean("split_action_bar", newValue);
                    editor.commit();
                    AtomicBoolean flag = store.splitActionBar;
                    if (flag != null) {
                        flag.set(newValue);
                    }

                    checked = AppImpl.storage.isSplitActionBar();
                    prefActivity = this.activity;
                    // Result flag 4 is shared with the animations row. The tab bar, breadcrumb and
                    // tab-close rows share 32, the tool bar uses 64 and the bottom bar uses 8.
                    prefActivity.setResult(this.activity.resultFlags |= 4);
                }
                else if (item.itemId == R.string.settings_startup_lock) {
                    SettingsStore store = AppImpl.storage;
                    newValue = !store.isStartupPassword();

                    Editor editor = store.editor;
                    editor.putBoolean("startup_password", newValue);
                    editor.commit();
                    AtomicBoolean flag = store.startupPassword;
                    if (flag != null) {
                        flag.set(newValue);
                    }

                    checked = AppImpl.storage.isStartupPassword();
                }
                else if (item.itemId == R.string.settings_bottom_bar) {
                    SettingsStore store = AppImpl.storage;
                    newValue = !store.isBottomBar();

                    Editor editor = store.editor;
                    editor.putBoolean("bottom_bar", newValue);
                    editor.commit();
                    AtomicBoolean flag = store.bottomBar;
                    if (flag != null) {
                        flag.set(newValue);
                    }

                    checked = AppImpl.storage.isBottomBar();
                    // After the bottom bar flips, the settings list is rebuilt and the main_page
                    // view redrawn, and zipHelper is notified with code 14 before flag 8 is added.
                    this.activity.populateSettings();
                    this.activity.findViewById(R.id.main_page).invalidate();
                    AppImpl.zipHelper.notifyChanged(14);
                    prefActivity = this.activity;
                    prefActivity.setResult(this.activity.resultFlags |= 8);
                }
                else if (item.itemId == R.string.settings_show_tab_bar) {
                    SettingsStore store = AppImpl.storage;
                    newValue = !store.isShowTabBar();

                    Editor editor = store.editor;
                    editor.putBoolean("show_tab_bar", newValue);
                    editor.commit();
                    AtomicBoolean flag = store.showTabBar;
                    if (flag != null) {
                        flag.set(newValue);
                    }

                    checked = AppImpl.storage.isShowTabBar();
                    prefActivity = this.activity;
                    prefActivity.setResult(this.activity.resultFlags |= 32);
                }
                else if (item.itemId == R.string.settings_show_breadcrumb) {
                    SettingsStore store = AppImpl.storage;
                    newValue = !store.isBreadcrumb();

                    Editor editor = store.editor;
                    editor.putBoolean("breadcrumb", newValue);
                    editor.commit();
                    AtomicBoolean flag = store.breadcrumb;
                    if (flag != null) {
                        flag.set(newValue);
                    }

                    checked = AppImpl.storage.isBreadcrumb();
                    prefActivity = this.activity;
                    prefActivity.setResult(this.activity.resultFlags |= 32);
                }
                else if (item.itemId == R.string.settings_show_tool_bar) {
                    SettingsStore store = AppImpl.storage;
                    newValue = !store.isShowToolBar();

                    Editor editor = store.editor;
                    editor.putBoolean("show_tool_bar", newValue);
                    editor.commit();
                    AtomicBoolean flag = store.showToolBar;
                    if (flag != null) {
                        flag.set(newValue);
                    }

                    checked = AppImpl.storage.isShowToolBar();
                    prefActivity = this.activity;
                    prefActivity.setResult(this.activity.resultFlags |= 64);
                }
                else if (item.itemId == R.string.settings_draw_tab_close) {
                    SettingsStore store = AppImpl.storage;
                    newValue = !store.isDrawTabClose();

                    Editor editor = store.editor;
                    editor.putBoolean("draw_tab_close", newValue);
                    editor.commit();
                    AtomicBoolean flag = store.drawTabClose;
                    if (flag != null) {
                        flag.set(newValue);
                    }

                    checked = AppImpl.storage.isDrawTabClose();
                    prefActivity = this.activity;
                    prefActivity.setResult(this.activity.resultFlags |= 32);
                }
                else if (item.itemId == R.string.settings_custom_otg) {
                    SettingsStore store = AppImpl.storage;
                    newValue = !store.isCustomUsbOtg();

                    Editor editor = store.editor;
                    editor.putBoolean("custom_usb_otg", newValue);
                    editor.commit();
                    AtomicBoolean flag = store.customUsbOtg;
                    if (flag != null) {
                        flag.set(newValue);
                    }

                    checked = AppImpl.storage.isCustomUsbOtg();
                }
                else if (item.itemId == R.string.settings_select_by_icon) {
                    SettingsStore store = AppImpl.storage;
                    newValue = !store.isSelectByIcon();

                    Editor editor = store.editor;
                    editor.putBoolean("select_by_icon", newValue);
                    editor.commit();
                    AtomicBoolean flag = store.selectByIcon;
                    if (flag != null) {
                        flag.set(newValue);
                    }

                    checked = AppImpl.storage.isSelectByIcon();
                }
                else if (item.itemId == R.string.settings_keep_last_modified) {
                    SettingsStore store = AppImpl.storage;
                    newValue = !store.isKeepLastModified();

                    Editor editor = store.editor;
                    editor.putBoolean("keep_last_modified", newValue);
                    editor.commit();
                    AtomicBoolean flag = store.keepLastModified;
                    if (flag != null) {
                        flag.set(newValue);
                    }

                    checked = AppImpl.storage.isKeepLastModified();
                }
                else if (item.itemId == R.string.settings_animations) {
                    SettingsStore store = AppImpl.storage;
                    newValue = !store.isAnimations();

                    Editor editor = store.editor;
                    editor.putBoolean("animations", newValue);
                    editor.commit();
                    AtomicBoolean flag = store.animations;
                    if (flag != null) {
                        flag.set(newValue);
                    }

                    checked = AppImpl.storage.isAnimations();
                    // Flipping animations also resets the ThemeUtils caches before result flag 4
                    // is added.
                    ThemeUtils.resetCaches();
                    prefActivity = this.activity;
                    prefActivity.setResult(this.activity.resultFlags |= 4);
                }
                else if (item.itemId == R.string.settings_can_undo) {
                    SettingsStore store = AppImpl.storage;
                    newValue = !store.isCanUndo();

                    Editor editor = store.editor;
                    editor.putBoolean("can_undo", newValue);
                    editor.commit();
                    AtomicBoolean flag = store.canUndo;
                    if (flag != null) {
                        flag.set(newValue);
                    }

                    checked = AppImpl.storage.isCanUndo();
                }
                else if (item.itemId == R.string.settings_allow_shizuku) {
                    SettingsStore store = AppImpl.storage;
                    // Shizuku is flipped through the store's setter instead of the editor pattern,
                    // then read back like the others.
                    newValue = !store.isShizuku();
                    store.setShizuku(newValue);
                    checked = AppImpl.storage.isShizuku();
                }
                else if (item.itemId == R.string.settings_trash) {
                    SettingsStore store = AppImpl.storage;
                    newValue = !store.isCanTrash();

                    Editor editor = store.editor;
                    editor.putBoolean("can_trash", newValue);
                    editor.commit();
                    AtomicBoolean flag = store.canTrash;
                    if (flag != null) {
                        flag.set(newValue);
                    }

                    checked = AppImpl.storage.isCanTrash();
                }
                else if (item.itemId == R.string.settings_remember_del_option) {
                    SettingsStore store = AppImpl.storage;
                    newValue = !store.isRememberDeleteOption();

                    Editor editor = store.editor;
                    editor.putBoolean("remember_delete_option", newValue);
                    editor.commit();
                    AtomicBoolean flag = store.rememberDeleteOption;
                    if (flag != null) {
                        flag.set(newValue);
                    }

                    checked = AppImpl.storage.isRememberDeleteOption();
                }
                else if (item.itemId == R.string.settings_static_enc_key) {
                    SettingsStore store = AppImpl.storage;
                    newValue = !store.isFixedEncKey();

                    Editor editor = store.editor;
                    editor.putBoolean("fixed_enc_key", newValue);
                    editor.commit();
                    AtomicBoolean flag = store.fixedEncKey;
                    if (flag != null) {
                        flag.set(newValue);
                    }

                    checked = AppImpl.storage.isFixedEncKey();
                }
                else if (item.itemId == R.string.settings_play_background) {
                    SettingsStore store = AppImpl.storage;
                    newValue = !store.isPlayBackground();

                    Editor editor = store.editor;
                    editor.putBoolean("play_background", newValue);
                    editor.commit();
                    AtomicBoolean flag = store.playBackground;
                    if (flag != null) {
                        flag.set(newValue);
                    }

                    checked = AppImpl.storage.isPlayBackground();
                }
                else if (item.itemId == R.string.settings_back_to_visited_folder) {
                    SettingsStore store = AppImpl.storage;
                    newValue = !store.isBackToVisitedFolder();

                    Editor editor = store.editor;
                    editor.putBoolean("back_to_visited_folder", newValue);
                    editor.commit();
                    AtomicBoolean flag = store.backToVisitedFolder;
                    if (flag != null) {
                        flag.set(newValue);
                    }

                    checked = AppImpl.storage.isBackToVisitedFolder();
                }
                else if (item.itemId == R.string.settings_open_archive) {
                    SettingsStore store = AppImpl.storage;
                    newValue = !store.isOpenArchive();

                    Editor editor = store.editor;
                    editor.putBoolean("open_archive", newValue);
                    editor.commit();
                    AtomicBoolean flag = store.openArchive;
                    if (flag != null) {
                        flag.set(newValue);
                    }

                    checked = AppImpl.storage.isOpenArchive();
                }
                else if (item.itemId == R.string.settings_show_toast) {
                    SettingsStore store = AppImpl.storage;
                    newValue = !store.isShowToasts();

                    Editor editor = store.editor;
                    editor.putBoolean("show_toasts", newValue);
                    editor.commit();
                    AtomicBoolean flag = store.showToasts;
                    if (flag != null) {
                        flag.set(newValue);
                    }

                    checked = AppImpl.storage.isShowToasts();
                }
                else if (item.itemId == R.string.settings_full_wake_lock) {
                    SettingsStore store = AppImpl.storage;
                    newValue = !store.isFullWakeLock();

                    Editor editor = store.editor;
                    editor.putBoolean("full_wake_lock", newValue);
                    editor.commit();
                    AtomicBoolean flag = store.fullWakeLock;
                    if (flag != null) {
                        flag.set(newValue);
                    }

                    checked = AppImpl.storage.isFullWakeLock();
                }
                else if (item.itemId == R.string.settings_enable_logging) {
                    SettingsStore store = AppImpl.storage;
                    newValue = !store.isEnableLogging();

                    Editor editor = store.editor;
                    editor.putBoolean("enable_logging", newValue);
                    editor.commit();
                    AtomicBoolean flag = store.enableLogging;
                    if (flag != null) {
                        flag.set(newValue);
                    }

                    checked = AppImpl.storage.isEnableLogging();
                    // Turning logging on starts the logger thread and opens the logging dialog.
                    // Turning it off starts a daemon thread running Codec with code 8; being a
                    // daemon, it does not keep the process from exiting.
                    if (checked) {
                        AppLogger.startThread();
                        boolean updating = PreferenceActivity.checkingUpdates;
                        this.activity.showLoggingDialog();
                    }
                    else {
                        Object logLock = AppLogger.lock;
                        InterruptibleThread thread = new InterruptibleThread(new Codec((byte) 8));
                        thread.setDaemon(true);
                        thread.start();
                    }
                }
                else if (item.itemId == R.string.reset) {
                    // These three rows hand off to another dialog and return early, so the shared
                    // tail that redraws the row never runs for them.
                    boolean updating = PreferenceActivity.checkingUpdates;
                    this.activity.showAuthMenu();
                    this.dialog.dismiss();
                    return;
                }
                else if (item.itemId == R.string.settings_custom_datetime) {
                    boolean updating = PreferenceActivity.checkingUpdates;
                    this.activity.showCustomDateDialog();
                    this.dialog.dismiss();
                    return;
                }
                else if (item.itemId == R.string.export) {
                    PreferenceActivity.showExportDialog(this.activity, 0, null, null);
                    this.dialog.dismiss();
                    return;
                }

                // Shared tail for every toggle: the icon and check state follow checked, and
                // announceCheckedState reports the same value.
                item.icon = (checked ? this.activity.checkedIcon : this.activity.uncheckedIcon);
                item.setChecked(checked);
                AppUtils2.announceCheckedState(checked);
            }
            catch (Throwable e) {
                // Failures are logged through infoTagged with the PrefAct tag, whereas resetAll
                // uses errorFormat. Either way the failed toast shows, and any preference already
                // committed in the branch stays changed.
                AppLogger.infoTagged("PrefAct", StringUtils2.stackTrace(e));
                ToastUtils.showToast(R.string.failed);
            }

            return;
        }
    }

    /**
     * Called for each tap on the list. Mode decides the path, so the same row ids mean a toggle
     * under mode 0 and a reset under any other mode.
     */
    @Override
    public final void onItemClick(View v, int position) {
        switch (this.mode) {
            case 0:
                this.toggleSetting(v, position);
                break;
            default:
                this.resetAll(v, position);
                break;
        }

    }
}

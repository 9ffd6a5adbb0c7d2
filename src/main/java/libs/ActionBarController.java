/*
 * Builds and updates the browse screen's bars: the top bar with its navigation spinner, path and
 * count labels, the action buttons placed in either the top bar or the bottom bar, the search bar,
 * and the popup menus opened from them. Most entry points read AppImpl.storage settings and the
 * current grid of activityHost.activity to decide which buttons and menu items to show. Button and
 * menu clicks go to onClickAction, which handles folder, tab and select commands itself and hands
 * file actions to performSelectionAction. performSelectionAction gathers the selection of every
 * tab and starts tasks or dialogs through BrowseDrawerController. Several Handlers debounce label
 * refreshes, filtering and the timed opening of the task list, and release drops all of their
 * pending posts.
 */
package libs;

import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.activities.ConfigServerActivity;
import com.fenbemex.activities.ImageViewerActivity;
import com.fenbemex.activities.PreferenceActivity;
import com.fenbemex.beta.R;
import com.fenbemex.providers.FileProvider;
import com.fenbemex.widgets.MiEditText;
import com.fenbemex.widgets.MiImageView;
import com.fenbemex.widgets.MiSpinner;
import com.fenbemex.widgets.MiTabBar;
import com.fenbemex.widgets.MiTextView;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

/**
 * The state lives in public fields that are handed, together with this, to the listener and task
 * objects created here. mainBar starts true and the constructor's showMainBar flips it to false,
 * and most layout decisions below branch on that flag.
 */
public final class ActionBarController {
    public ViewGroup buttonsGroup;
    public MiImageView overflowButton;
    public TextView pathView;
    public TextView countView;
    /**
     * Set to true by onSearchClicked; updateBars then shows the search bar instead of the tool
     * bar, and updateClearButton, runSearch and syncSearchBox act only while it is true.
     */
    public boolean searching;
    public MiEditText findBox;
    public ImageView clearButton;
    public MiImageView tasksButton;
    public MiImageView viewButton;
    public MiImageView sortButton;
    /**
     * Created once by createButtonAnimation and shared by every button, so a single start()
     * animates all children that received it through animateView.
     */
    public Animation buttonAnim;
    /**
     * Interrupted by runSearch2 before a new filter is scheduled, and by release.
     */
    public InterruptibleThread filterWorker;
    /**
     * Each of these three handlers debounces one job: sumHandler the 300 ms post of updateSummary,
     * refreshHandler the 100 ms post of scheduleAdapterUpdate, syncHandler the 100 ms post of
     * updateCountLabel. Each caller clears its own handler first, so only the latest request runs.
     */
    public final Handler sumHandler = AppContext.createHandler();
    public final Handler refreshHandler = AppContext.createHandler();
    public final Handler syncHandler = AppContext.createHandler();
    /**
     * Starts true so that the constructor's showMainBar, which only acts when the flag is true,
     * always builds the bars once.
     */
    public boolean mainBar = true;
    /**
     * Stays (-1, -1) until updateCountLabel receives a non-null point; buildMainBar passes the
     * stored point back to updateCountLabel so a rebuilt bar reuses it.
     */
    public android.graphics.Point anchorPoint = new android.graphics.Point(-1, -1);
    /**
     * One listener instance shared by every button that styleButton configures and by the
     * navigation spinner; its clicks arrive in onClickAction.
     */
    public final ClickActionListener clickListener = new ClickActionListener(this, (byte) 1);
    public final TextChangeWatcher textWatcher = new TextChangeWatcher(this, (byte) 1);
    /**
     * filterHandler and filterRunnable form one reusable delayed job: runSearch2 overwrites the
     * runnable's filter, grid and mode fields and reposts it, so at most one filter run is
     * pending.
     */
    public final Handler filterHandler = AppContext.createHandler();
    public final FilterRunnable filterRunnable = new FilterRunnable(this);
    /**
     * Cached visibility of the tasks button: 0 (View.VISIBLE) when tasks are pending, 8
     * (View.GONE) otherwise. updateOverflow writes it even when the button does not exist yet, and
     * buildMainBar applies it to the newly found button.
     */
    public int visibility = 8;
    /**
     * Upper-cased title of the last row of the tasks popup, the row that clears finished tasks.
     */
    public final java.lang.String clearLabel = LocaleHelper.getString(R.string.clear).toUpperCase(Locale.getDefault());
    /**
     * Receives messages whose what field is a task id, posted by updateOverflow on the main
     * looper. onTaskItemClick and runFirstTask remove a task's message before opening or clearing
     * that task.
     */
    public final TaskOpenHandler messageHandler = new TaskOpenHandler(this, Looper.getMainLooper());
    /**
     * These four status prefixes end with a space because showTasksMenu puts them between "#id"
     * and the rest of the description.
     */
    public final java.lang.String notStartedPrefix = LocaleHelper.getString(R.string.not_started).toUpperCase(Locale.getDefault()) + " ";
    public final java.lang.String queuedPrefix = LocaleHelper.getString(R.string.queued).toUpperCase(Locale.getDefault()) + " ";
    public final java.lang.String runningPrefix = LocaleHelper.getString(R.string.running).toUpperCase(Locale.getDefault()) + " ";
    public final java.lang.String pausedPrefix = LocaleHelper.getString(R.string.paused).toUpperCase(Locale.getDefault()) + " ";
    /**
     * Shown as the second description line of tasks that can be expanded, in place of their
     * file-name summary.
     */
    public final java.lang.String longPressHint = LocaleHelper.getString(R.string.long_press_to_expand);
    public final BrowseDrawerController activityHost;
    /**
     * Looked up once in the constructor; clearBottomBar, rebuildBars and updateBars use it without
     * a null check, so the activity layout must contain R.id.bottom_bar.
     */
    public final ViewGroup bottomBarGroup;
    /**
     * A 200 ms accelerating fade-in that buildMainBar plays on the navigation spinner when
     * animations are enabled.
     */
    public final AlphaAnimation fadeInAnim;
    /**
     * Read as false until the end of the constructor, because the final field is assigned last;
     * createButtonAnimation therefore returns null while the bars are first built.
     */
    public final boolean animationsEnabled;

    /**
     * The order matters: the bottom bar is found and emptied, the fade animation is built, the
     * tasks button state is computed, and only then does showMainBar build the bars that use those
     * fields.
     */
    public ActionBarController(BrowseDrawerController host) {
        activityHost = host;
        bottomBarGroup = (ViewGroup) host.activity.findViewById(R.id.bottom_bar);
        // During construction createButtonAnimation is null, so animateChildren inside this call
        // does nothing, and only the removal of children and of the background takes effect.
        clearBottomBar();
        fadeInAnim = new AlphaAnimation(0.0F, 1.0F);
        fadeInAnim.setInterpolator(new AccelerateInterpolator(1.5F));
        fadeInAnim.setDuration(200L);
        // tasksButton is still null here, so this call only stores the visibility field, and with
        // startTimer false no message is posted.
        updateOverflow(false, -1);
        showMainBar();
        // Button animations stay off while the bars are built for the first time.
        animationsEnabled = true;
    }

    /**
     * Builds the expanded sub-rows of one task for the tasks popup. Each row is indented by three
     * units and carries {item, task id} as its arguments, which onTaskItemClick later reads back
     * as args[0] and args[1]. Items are taken in set order and at most ten rows are made, so a
     * task with 25 items yields 10 rows.
     */
    public static ArrayList buildSubItems(int i, LinkedHashSet linkedHashSet) {
        ArrayList entries = new ArrayList<>();
        Iterator it = linkedHashSet.iterator();
        int count = 0;
        while (it.hasNext()) {
            FileEntry7 item = (FileEntry7) it.next();
            int itemId = item.id;
            java.lang.String name = item.getName();
            java.lang.String parent = item.getParentPath();
            java.lang.Object[] args = {item, i};
            int indent = DisplayUtils.unit * 3;
            ListEntry entry = new ListEntry(itemId, null, name, parent, args, indent, 0);
            entry.clickable = false;
            entries.add(entry);
            // The pre-increment stops the loop right after the tenth row has been added.
            if (++count >= 10) {
                break;
            }
        }
        return entries;
    }

    /**
     * Copies the current grid's filter into the search box with the caret at the end, and re-runs
     * the filter when search mode is on.
     */
    public final void syncSearchBox(BrowseGridView grid) {
        BaseFileModel loader = grid.getIAdapter();
        if (findBox != null && loader != null) {
            java.lang.String filter = loader.getFilter();
            // A null filter is shown as empty text and the caret goes to position 0.
            findBox.setText(filter != null ? filter : "");
            findBox.setSelection(filter != null ? filter.length() : 0);
            if (searching) {
                // The forced flag makes runSearch2 run even though the text equals the model's
                // current filter, so the filter is applied again to this grid.
                runSearch2(filter, SearchFlags.getMatchMode(), true);
            }
        }
    }

    /**
     * Shows the combined selection of all tabs in the path and count labels; it returns at once
     * unless mainBar is true.
     */
    public final void updateSummary(BaseFileModel loader) {
        if (!mainBar) {
            return;
        }
        android.graphics.Point summary = new android.graphics.Point(0, 0);
        BrowseGridView[] grids = activityHost.activity.pager.getGrids();
        long all = 0L;
        for (BrowseGridView folder : grids) {
            // Both coordinates of each tab's selectionCount are added into one item count; for
            // example tabs with (3, 2) and (1, 0) give 6 items.
            summary.x += folder.getIAdapter().selectionCount.x;
            summary.y += folder.getIAdapter().selectionCount.y;
            // totalBytes of all tabs is summed into one long before being formatted with
            // formatSize(2, all).
            all += folder.getIAdapter().totalBytes;
        }
        int xSelected = R.string.x_selected;
        java.lang.Object[] args = {LocaleHelper.getPluralOrString(R.plurals.num_items, summary.x + summary.y)};
        java.lang.String selectedText = LocaleHelper.getStringFor(xSelected, LocaleHelper.locale, args);
        // With the bottom bar the path label gets the full localized "x selected" text; otherwise
        // it gets only the bare number, for example "6".
        if (AppImpl.storage.isBottomBar()) {
            updatePathView(selectedText, loader);
        } else {
            updatePathView("" + (summary.x + summary.y), loader);
        }
        java.lang.String formatFileSize = DisplayUtils.formatSize(2, all);
        // Only a visible count label (0 is View.VISIBLE) receives the size text.
        if (countView.getVisibility() == 0) {
            countView.setText(formatFileSize);
        }
        // Dropping earlier posts first means that, during quick selection changes, only the last
        // text pair reaches TaskDispatcher, 300 ms after the last change.
        Handler handler = sumHandler;
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new TaskDispatcher(selectedText, formatFileSize, (byte) 3), 300L);
    }

    /**
     * With z true each qualifying child gets the shared button animation and the animation is
     * started once; with z false any animation is cleared and the view is reset through
     * AccessibilityUtils. Nothing happens while createButtonAnimation returns null.
     */
    public final void animateChildren(ViewGroup viewGroup, boolean z) {
        if (viewGroup != null && createButtonAnimation() != null) {
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                android.view.View childAt = viewGroup.getChildAt(i);
                // Children without a positive id (View.NO_ID is -1) and the nested R.id.buttons
                // group are skipped.
                if (childAt != null && childAt.getId() > 0 && childAt.getId() != R.id.buttons) {
                    if (z) {
                        animateView(childAt);
                    } else {
                        childAt.clearAnimation();
                        childAt.setAnimation(null);
                        AccessibilityUtils.resetView(childAt);
                    }
                }
            }
            if (z) {
                // Started once after every child has the same instance attached, so the children
                // animate together.
                createButtonAnimation().start();
            }
        }
    }

    /**
     * Chooses the sort button icon from request.sortMode; modes 4 and 8 share the newer-date icon,
     * and 0 and any value not listed fall to the name A to Z icon. It does nothing until
     * styleButton has stored a sort button.
     */
    public final void updateSortIcon(QueryRequest request) {
        ImageView sortButton = this.sortButton;
        if (sortButton != null) {
            int drawableId;
            switch (request.sortMode) {
                case 1:
                    drawableId = IconRes.button_sort_name_za;
                    break;
                case 2:
                    drawableId = IconRes.button_sort_size_smaller;
                    break;
                case 3:
                    drawableId = IconRes.button_sort_size_bigger;
                    break;
                case 4:
                case 8:
                    drawableId = IconRes.button_sort_date_newer;
                    break;
                case 5:
                    drawableId = IconRes.button_sort_date_older;
                    break;
                case 6:
                    drawableId = IconRes.button_sort_type_asc;
                    break;
                case 7:
                    drawableId = IconRes.button_sort_type_desc;
                    break;
                case 9:
                    drawableId = IconRes.button_sort_shuffle;
                    break;
                default:
                    drawableId = IconRes.button_sort_name_az;
                    break;
            }
            sortButton.setImageDrawable(ThemeUtils.buildActionDrawable(null, drawableId, false));
        }
    }

    /**
     * With changed true the bookmark icon is set as the count label's left drawable, and with
     * false the drawable is cleared.
     */
    public final void updateBookmarkIcon(boolean changed) {
        TextView countView = this.countView;
        if (countView != null) {
            Drawable drawable;
            if (changed) {
                drawable = ThemeUtils.bookmarkIcon;
                // The drawable is loaded once and cached in ThemeUtils.bookmarkIcon, so later
                // calls reuse the same instance.
                if (drawable == null) {
                    drawable = ThemeUtils.getDrawable(IconRes.icon_bookmark, false, false);
                    ThemeUtils.bookmarkIcon = drawable;
                }
            } else {
                drawable = null;
            }
            countView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    /**
     * Sets the search box hint to the type-to-filter text followed by the match mode in
     * parentheses. findBox is used without a null check, so this must run after showSearchBar has
     * assigned it, as showSearchBar itself does.
     */
    public final void updateFilterHint() {
        boolean isRoot = FileUrlCheck.isStorageRoot(activityHost.activity.getCurrentGrid().getIAdapter().path);
        int mode = SearchFlags.getMatchMode();
        TextView textView = this.findBox;
        StringBuilder lBuilder = new StringBuilder();
        StringUtils.appendWithSeparator(R.string.type_to_filter, " (", lBuilder);
        java.lang.String glob;
        // At a storage-root path mode 4 is labelled glob instead of regex; the same relabelling is
        // used in the match-mode popup of onClickAction.
        if (isRoot && mode == 4) {
            glob = LocaleHelper.getString(R.string.glob);
        } else {
            // Mode 1 gives prefix, 2 suffix, 3 words and 4 regex; any other value, including 0,
            // gives contains. For example mode 2 produces a hint ending in "(suffix)".
            glob = mode != 1
                    ? mode != 2 ? mode != 3 ? mode != 4 ? LocaleHelper.getString(R.string.contains) : LocaleHelper.getString(R.string.regex) : LocaleHelper.getString(R.string.words)
                    : LocaleHelper.getString(R.string.suffix) : LocaleHelper.getString(R.string.prefix);
        }
        textView.setHint(lBuilder.append(glob).append(")").toString());
    }

    /**
     * Maps the grid style type to a view icon: 2 list, 8 detailed grid, 16 large grid, 32
     * extra-large grid, 64 columned list, 128 cleared list, and any other value, such as the
     * fallback 4 from styleButton, the detailed list.
     */
    public final void updateViewIcon(int mode) {
        ImageView viewButton = this.viewButton;
        if (viewButton != null) {
            viewButton.setImageDrawable(ThemeUtils.buildActionDrawable(null,
                    mode != 2
                    ? mode != 8
                    ? mode != 16
                    ? mode != 32
                    ? mode != 64 ? mode != 128 ? IconRes.button_view_list_detailed : IconRes.button_view_list_cleared
                    : IconRes.button_view_list_columned : IconRes.button_view_grid_extra_large : IconRes.button_view_grid_large
                    : IconRes.button_view_grid_detailed : IconRes.button_view_list, false));
        }
    }

    /**
     * Loads main_menu, removes or retitles items for the current folder, and opens the result as a
     * popup. The anchor is the passed view, or the top bar's overflow view when the caller passes
     * null.
     */
    public final void showMainMenu(android.view.View overflowButton) {
        BrowseDrawerController menuManager = activityHost;
        BaseFileModel loader = menuManager.activity.getCurrentGrid().getIAdapter();
        BrowseActivity baseActivity = menuManager.activity;
        ArrayList pApp = PathUtils.loadMenuItems(baseActivity, R.menu.main_menu);
        java.lang.String currentPath = loader.path;
        AbstractFileSystem fileSystem = loader.getFileSystem();
        MountEntry storageInfo = loader.mountEntry;
        // These flags are computed once from the current path and file system before the loop, so
        // every item is judged against the same state.
        boolean isPC = currentPath.startsWith("usb://");
        boolean impossibleWrite = StringUtils2.isRelativePath(currentPath);
        Pattern encfsPattern = EncfsExplorer.pattern;
        boolean isEncfs = EncryptionChecker.matchesEmptyName(currentPath, encfsPattern) || EncryptionChecker.matchesWithName(currentPath, encfsPattern);
        Pattern gocryptPattern = GocryptFsExplorer.pattern;
        boolean isGocrypt = EncryptionChecker.matchesEmptyName(currentPath, gocryptPattern) || EncryptionChecker.matchesWithName(currentPath, gocryptPattern);
        boolean isArchive = fileSystem != null && fileSystem.isArchive();
        boolean isZip = fileSystem != null && fileSystem instanceof ArchiveProvider;
        boolean ccFile = FileUrlCheck.isStorageRoot(currentPath);
        boolean ccFile2 = ItemUtils.isSearchResult(currentPath);
        boolean rootAccess = AppImpl.volumeRegistry.isRestrictedPath(currentPath, true);
        Drawable checkOnIcon = ThemeUtils.getDrawable(IconRes.btn_check_on, false, false);
        Drawable checkOffIcon = ThemeUtils.getDrawable(IconRes.btn_check_off, false, false);
        Iterator it = pApp.iterator();
        while (it.hasNext()) {
            ListEntry mainMenuItem = (ListEntry) it.next();
            // Icons are cleared on every item; only the show-hidden item gets a checkbox icon back
            // below.
            mainMenuItem.icon = null;
            int itemId = mainMenuItem.itemId;
            // These seven items are always kept unchanged.
            if (itemId != R.id.menu_select_all && itemId != R.id.menu_tools && itemId != R.id.menu_servers
                    && itemId != R.id.menu_sort && itemId != R.id.menu_add && itemId != R.id.menu_view_mode
                    && itemId != R.id.menu_search) {
                if (itemId == R.id.menu_filter) {
                    // The filter item is removed only at storage-root paths that FileUrlCheck does
                    // not report as filterable.
                    if (ccFile && !FileUrlCheck.isFilterable(currentPath)) {
                        it.remove();
                    }
                } else if (itemId == R.id.menu_send_log) {
                    if (!AppImpl.storage.isEnableLogging()) {
                        it.remove();
                    }
                } else if (itemId == R.id.menu_open_in_terminal) {
                    // The terminal item stays only when impossibleWrite is true and the folder is
                    // neither a search result nor an archive.
                    if (ccFile2 || isArchive || !impossibleWrite) {
                        it.remove();
                    }
                } else if (itemId == R.id.menu_sync) {
                    // Sync is offered only when the folder's file system is a NetFileSystem.
                    if (fileSystem == null || !(fileSystem instanceof NetFileSystem)) {
                        it.remove();
                    }
                } else if (itemId == R.id.menu_show_hidden_globally) {
                    if (ccFile) {
                        it.remove();
                    } else {
                        // The checkbox icon reflects the global show-hidden setting, which the
                        // matching onClickAction branch flips.
                        mainMenuItem.icon = AppImpl.storage.isShowHidden() ? checkOnIcon : checkOffIcon;
                    }
                } else if (itemId == R.id.menu_magic_packet) {
                    if (currentPath.startsWith("smb://")) {
                        continue;
                    }
                    it.remove();
                } else if (itemId == R.id.menu_busybox) {
                    // Busybox is always removed, and its onClickAction branch does nothing.
                    it.remove();
                } else if (itemId == R.id.menu_remount_as) {
                    // Remount needs a restricted path, a mount entry and root allowed in settings;
                    // the item title is used as a format string and receives RO or RW depending on
                    // storageInfo.writable.
                    if (rootAccess && storageInfo != null && AppImpl.storage.isAllowRoot()) {
                        mainMenuItem.title = java.lang.String.format(mainMenuItem.getTitle().toString(), !storageInfo.writable ? "RO" : "RW");
                    } else {
                        it.remove();
                    }
                } else if (itemId == R.id.menu_execute) {
                    // Execute is always kept for sftp, ftp, ftps and ftpes paths; for other paths
                    // it follows the same rule as the terminal item.
                    if (!currentPath.startsWith("sftp://") && !currentPath.startsWith("ftp://") && !currentPath.startsWith("ftps://")
                            && !currentPath.startsWith("ftpes://") && (ccFile2 || isArchive || !impossibleWrite)) {
                        it.remove();
                    }
                } else if (itemId == R.id.menu_lock) {
                    // The title reads unlock when zipHelper already has an entry for this path,
                    // and lock otherwise.
                    mainMenuItem.title = AppImpl.zipHelper.findEntry(currentPath) != null ? LocaleHelper.getString(R.string.unlock) : LocaleHelper.getString(R.string.lock);
                } else if (itemId == R.id.menu_undo_recycle) {
                    if (!AppImpl.storage.isCanTrash()) {
                        it.remove();
                    }
                } else if (itemId == R.id.menu_log_out) {
                    // Java precedence groups this as (!impossibleWrite && !ccFile) || isEncfs ||
                    // isGocrypt || isPC; the last three retitle the item to unmount, and the first
                    // case to log out.
                    if (!impossibleWrite && !ccFile || isEncfs || isGocrypt || isPC) {
                        mainMenuItem.title = LocaleHelper.getString(!isPC && !isEncfs && !isGocrypt ? R.string.log_out : R.string.unmount);
                    } else {
                        it.remove();
                    }
                } else if (itemId == R.id.menu_charset) {
                    if (!isZip) {
                        it.remove();
                    } else {
                        // The item is kept only for ArchiveProvider file systems, with an ellipsis
                        // added to its title.
                        mainMenuItem.title = StringUtils.appendLabel(mainMenuItem, new StringBuilder(), "\u2026");
                    }
                } else if (itemId == R.id.menu_auto_tasks) {
                    SettingsStore settings = AppImpl.storage;
                    // The auto-tasks preference is read lazily from "custom_key_AUTO_TASKS" and
                    // cached in settings.autoTasks; an empty value removes the item.
                    java.lang.String autoTasks = settings.autoTasks;
                    if (autoTasks == null) {
                        autoTasks = settings.preferences.getString("custom_key_AUTO_TASKS", "");
                        settings.autoTasks = autoTasks;
                    }
                    if (StringUtils2.isEmpty(autoTasks)) {
                        it.remove();
                    }
                } else if (itemId == R.id.menu_extract_main) {
                    if (!isArchive) {
                        it.remove();
                    }
                } else if (itemId == R.id.menu_rewrite && (!isZip || !impossibleWrite)) {
                    it.remove();
                }
            }
        }
        // performClick passes a null view, so this fallback looks up the overflow view inside the
        // top bar.
        android.view.View anchor = overflowButton == null ? baseActivity.topBar.findViewById(R.id.overflow) : overflowButton;
        baseActivity.popup.measureContent(new MenuItemAdapter(baseActivity, pApp, Dimens2.popup_item_height, 0), 0);
        // The listener receives the pruned list and the anchor, so its positions match the rows
        // that are shown.
        baseActivity.popup.setItemClickListener(new TabMenuListener(this, pApp, anchor, (byte) 2));
        menuManager.showMenuAt(anchor);
    }

    /**
     * Opens the navigation popup whose rows MiTabBar.buildEntries builds from the current model's
     * path, category, pendingPath, isUrl flag and extensions; row clicks go to
     * BarMenuClickListener with the current grid.
     */
    public final void showNavigationMenu(android.view.View anchorView) {
        BrowseDrawerController menuManager = activityHost;
        BrowseGridView listView = menuManager.activity.getCurrentGrid();
        BaseFileModel nsFiles = listView.getIAdapter();
        java.lang.String currentPath = nsFiles.path;
        java.lang.String hiddenEntries = nsFiles.pendingPath;
        boolean hiddenFilesVisible = nsFiles.isUrl;
        HashSet tonInfos = nsFiles.extensions;
        ArrayList entries = MiTabBar.buildEntries(nsFiles, currentPath, FileUrlCheck.getCategory(currentPath), hiddenEntries, true, hiddenFilesVisible, tonInfos);
        BaseActivity baseActivity = menuManager.activity;
        baseActivity.popup.measureContent(new MenuItemAdapter(baseActivity, entries, 0, 0), 0);
        baseActivity.popup.setItemClickListener(new BarMenuClickListener(this, listView, (byte) 1));
        menuManager.showMenuAt(anchorView);
    }

    public final void animateBottomBar(float translationY, int duration, DecelerateInterpolator interpolator) {
        android.view.View bottom = this.bottomBarGroup;
        // Nothing happens unless the bottom bar exists, is visible (0) and is not already at the
        // requested offset.
        if (bottom != null && bottom.getVisibility() == 0 && bottom.getTranslationY() != translationY) {
            if (duration > 0) {
                // A positive duration animates from the current offset to the target with the
                // given interpolator.
                android.animation.ObjectAnimator animator = android.animation.ObjectAnimator.ofFloat(bottom, "translationY", bottom.getTranslationY(), translationY);
                animator.setDuration(duration);
                animator.setInterpolator(interpolator);
                animator.addUpdateListener(new BarAnimationUpdateListener(this, (byte) 1));
                animator.addListener(new BarAnimationListener(this, (byte) 3));
                animator.start();
                return;
            }
            // With a zero or negative duration the offset is set immediately.
            bottom.setTranslationY(translationY);
        }
    }

    public final boolean isSearchActive() {
        return searching;
    }

    /**
     * Shows the tasks button while the task registry has pending entries and, when asked,
     * schedules the task list to open for taskId. A null cacheManager counts as zero pending
     * tasks.
     */
    public final void updateOverflow(boolean startTimer, int taskId) {
        ActionNames manager = AppImpl.cacheManager;
        int vis = 0;
        // Zero pending tasks give 8 (View.GONE); one or more give 0 (View.VISIBLE).
        if ((manager != null ? ((java.util.List) ((Registry) manager.registry).pending).size() : 0) <= 0) {
            vis = 8;
        }
        visibility = vis;
        android.view.View tasksButton = this.tasksButton;
        if (tasksButton != null) {
            tasksButton.setVisibility(vis);
        }
        // The timer is set only when the button is visible, startTimer is true and taskId is not
        // negative; removing an earlier message with the same id keeps at most one pending per
        // task.
        if (visibility == 0 && startTimer && taskId >= 0) {
            Handler handler = messageHandler;
            handler.removeMessages(taskId);
            Message msg = new Message();
            msg.what = taskId;
            // The message goes out at once when tasks open directly and after 15000 ms (15
            // seconds) otherwise.
            handler.sendMessageDelayed(msg, AppImpl.storage.openTasksDirectly() ? 0L : 15000L);
        }
    }

    /**
     * Sets the path label text and its left icon. BidiFormatter.unicodeWrap isolates the text's
     * direction, so a right-to-left name does not reorder the label around it.
     */
    public final void updatePathView(java.lang.String str, BaseFileModel ab) {
        this.pathView.setText(android.text.BidiFormatter.getInstance().unicodeWrap(str));
        // While mainBar is true the label never shows an icon.
        if (mainBar) {
            this.pathView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            return;
        }
        // getCompoundDrawables()[0] is the left drawable; the filter icon is added only when that
        // slot is empty and removed only when no MIME filter is pending and the slot is filled.
        if (BrowseActivity.pendingMimeFilter != null && this.pathView.getCompoundDrawables()[0] == null) {
            TextView textView = this.pathView;
            Drawable drawable = ThemeUtils.filteredIcon;
            if (drawable == null) {
                drawable = ThemeUtils.getDrawable(IconRes.icon_filtered, false, false);
                ThemeUtils.filteredIcon = drawable;
            }
            textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else if (BrowseActivity.pendingMimeFilter == null && this.pathView.getCompoundDrawables()[0] != null) {
            this.pathView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        // The admin icon is considered for restricted or locked paths, and only when the slot is
        // still empty, so a filter icon set just above takes priority.
        if ((AppImpl.volumeRegistry.isRestrictedPath(ab.path, true) || AppImpl.zipHelper.findEntry(ab.path) != null)
                && this.pathView.getCompoundDrawables()[0] == null) {
            TextView textView = this.pathView;
            Drawable drawable;
            // For URL models the drawable set here is null, so such paths show no icon.
            if (ab.isUrl) {
                drawable = null;
            } else {
                drawable = ThemeUtils.adminIcon;
                if (drawable == null) {
                    drawable = ThemeUtils.getDrawable(IconRes.icon_admin, false, false);
                    ThemeUtils.adminIcon = drawable;
                }
            }
            textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    /**
     * The nav button's selected state is the inverse of open, and in both branches a running
     * progress spinner on the nav button is stopped.
     */
    public final void updateDrawerToggle(boolean open) {
        BrowseDrawerController host = activityHost;
        host.activity.navButton.setSelected(!open);
        BrowseActivity activity = host.activity;
        if (open) {
            ProgressIconDrawable progress = activity.navButton.spinner;
            if (progress != null) {
                progress.stop();
                return;
            }
        } else {
            ProgressIconDrawable progress = activity.navButton.spinner;
            if (progress != null) {
                progress.stop();
            }
        }
    }

    /**
     * Handles a click in the tasks popup for three kinds of id: an existing task id, the clear
     * row, or an expanded sub-row built by buildSubItems.
     */
    public final void onTaskItemClick(BrowseGridView listView, int id, java.lang.Object[] args) {
        BrowseDrawerController host = activityHost;
        BaseActivity activity = host.activity;
        ArchiveJob task = ((Registry) AppImpl.cacheManager.registry).findTask(id);
        Handler handler = messageHandler;
        // For a known task its pending open message is dropped before the task is run on the grid
        // and the popup closes.
        if (task != null) {
            int taskId = task.id;
            handler.removeMessages(taskId);
            host.runTaskOn(taskId, listView);
            activity.popup.dismiss();
            return;
        }
        // 13657 is the id of the "clear" entry of the tasks popup.
        if (id == 13657) {
            ActionNames manager;
            // The loop walks a copy because ActionNames.removeTask changes the registry list.
            ArrayList allTasks = new ArrayList<>((manager = AppImpl.cacheManager) != null ? (java.util.List) ((Registry) manager.registry).pending
                    : new ArrayList());
            int size = allTasks.size();
            int index = 0;
            while (index < size) {
                java.lang.Object o = allTasks.get(index);
                index++;
                ArchiveJob pending = (ArchiveJob) o;
                // Active tasks are left in place; only inactive ones are removed.
                boolean running = pending.active;
                int pendingId = pending.id;
                if (!running) {
                    handler.removeMessages(pendingId);
                    // Tasks with action 2, which showTasksMenu labels move, report their result
                    // through notifyTaskRemoved before they are removed.
                    if (pending.action == 2) {
                        host.notifyTaskRemoved(ActionNames.getTaskResult(pending));
                    }
                    ActionNames current = AppImpl.cacheManager;
                    if (current != null) {
                        current.removeTask(pending);
                    }
                    // postTaskCount is called with each removed id, after the removal.
                    host.postTaskCount(pendingId);
                }
            }
            // The tasks button visibility is recomputed because the pending list has shrunk.
            updateOverflow(false, -1);
            activity.popup.dismiss();
            return;
        }
        // Sub-row arguments are the {FileEntry7 item, Integer parent task id} pair from
        // buildSubItems.
        FileEntry7 entry = (FileEntry7) args[0];
        int parentId = (Integer) args[1];
        ArchiveJob parent = ((Registry) AppImpl.cacheManager.registry).findTask(parentId);
        HashSet set = new HashSet<>();
        set.add(entry);
        int type = parent.action;
        int newId;
        // Only parents with action 1 or 2 can be expanded in showTasksMenu, so only these reach
        // this point. Action 1 starts a type-1 task for the single item and posts its count;
        // action 2 goes through syncSelection.
        if (type != 1) {
            if (type != 2) {
                throw null;
            }
            newId = host.syncSelection(set, false, false);
        } else {
            newId = host.startTask(set, 1, false, false);
            host.postTaskCount(newId);
        }
        // The parent's pending open message is dropped because the new child task is opened
        // instead.
        handler.removeMessages(parent.id);
        ArchiveJob created = ((Registry) AppImpl.cacheManager.registry).findTask(newId);
        // showTasksMenu skips tasks whose parentId is positive, so the child gets no top-level row
        // of its own.
        created.parentId = parentId;
        host.runTaskOn(created.id, listView);
        activity.popup.dismiss();
    }

    /**
     * Builds and shows the tasks popup: one row per top-level task, sub-rows for expanded tasks,
     * and a final clear row. Clicks go to BarMenuClickListener, and a long click goes to
     * ExpandOnLongClick with the row list and adapter.
     */
    public final void showTasksMenu(android.view.View anchorView) {
        BrowseDrawerController menuManager = activityHost;
        BrowseActivity mainActivity = menuManager.activity;
        BaseActivity baseActivity = menuManager.activity;
        BrowseGridView listView = mainActivity.getCurrentGrid();
        java.lang.String iPath = listView.getIAdapter().path;
        ActionNames manager = AppImpl.cacheManager;
        java.util.List l2 = manager != null ? (java.util.List) ((Registry) manager.registry).pending : new ArrayList<>();
        // The rows are built from a copy of the pending list taken once at the start.
        ArrayList allTasks = new ArrayList<>(l2);
        // Available text width for the name summary; for example a 1080 px screen, 144 px buttons,
        // 16 px margin and 8 px unit give 1080 - 144 - 32 - 56 = 848 px.
        int dialogWidth = DisplayUtils.getScreenSize().x - DisplayUtils.buttonSize - DisplayUtils.margin * 2 - DisplayUtils.unit * 7;
        int primaryColor = ThemeUtils.getColor("TEXT_POPUP_SECONDARY", "#000000");
        ArrayList entryList = new ArrayList<>();
        int size = allTasks.size();
        int index = 0;
        while (true) {
            // taskText starts empty on each pass, so a task type with no label below shows an
            // empty name.
            java.lang.String taskText = "";
            if (index >= size) {
                break;
            }
            java.lang.Object o = allTasks.get(index);
            index++;
            ArchiveJob task = (ArchiveJob) o;
            int parentId = task.parentId;
            int taskType = task.action;
            int taskId = task.id;
            // Child tasks linked by onTaskItemClick are skipped here.
            if (parentId > 0) {
                continue;
            }
            LinkedHashSet items = task.items;
            java.lang.String summary;
            if (items.size() <= 0) {
                summary = "";
            } else {
                Iterator srcIt = items.iterator();
                // The summary holds the first name plus up to four more, since count runs 0 to 3:
                // items a to f give "a, b, c, d, e".
                java.lang.String fullNames = ((FileEntry7) srcIt.next()).getName();
                for (int count = 0; srcIt.hasNext() && count <= 3; count++) {
                    fullNames = StringUtil.builderOf(fullNames, ", ").append(((FileEntry7) srcIt.next()).getName()).toString();
                }
                Paint paint = new Paint();
                paint.setTextSize(DisplayUtils.smallTextSize);
                // breakText returns how many characters fit into dialogWidth at the small text
                // size; when that is fewer than the whole string, the text is cut there and an
                // ellipsis added.
                int breakText = paint.breakText(fullNames.toCharArray(), 0, fullNames.length(), dialogWidth, new float[]{paint.measureText(fullNames)});
                summary = fullNames.substring(0, breakText).concat(breakText == fullNames.length() ? "" : "\u2026");
            }
            // Only copy (1) and move (2) tasks that are not active can be expanded into sub-rows.
            boolean canExpand = (taskType == 1 || taskType == 2) && !task.active;
            // The type codes match those that performSelectionAction passes to startTask, such as
            // 5 extract and 6 archive; 12 and unknown types keep an empty label.
            switch (taskType) {
                case 1:
                    taskText = LocaleHelper.getString(R.string.copy);
                    break;
                case 2:
                    taskText = LocaleHelper.getString(R.string.move);
                    break;
                case 3:
                    taskText = LocaleHelper.getString(R.string.delete);
                    break;
                case 4:
                    taskText = LocaleHelper.getString(R.string.rename);
                    break;
                case 5:
                    taskText = LocaleHelper.getString(R.string.extract);
                    break;
                case 6:
                    taskText = LocaleHelper.getString(R.string.archive);
                    break;
                case 7:
                    taskText = LocaleHelper.getString(R.string.encrypt);
                    break;
                case 8:
                    taskText = LocaleHelper.getString(R.string.decrypt);
                    break;
                case 9:
                    taskText = LocaleHelper.getString(R.string.backup);
                    break;
                case 10:
                    taskText = LocaleHelper.getString(R.string.restore);
                    break;
                case 11:
                    taskText = LocaleHelper.getString(R.string.convert);
                    break;
                case 13:
                    taskText = LocaleHelper.getString(R.string.sign);
                    break;
                case 14:
                    taskText = LocaleHelper.getString(R.string.add);
                    break;
                default:
                    break;
            }
            // The title is the upper-cased action name followed by the formatted file counts of
            // the task.
            SpannableStringBuilder title = StorageUtils.styledText(taskText.toUpperCase(Locale.getDefault()), primaryColor, " " + LocaleHelper.formatCount(task.fileCounts, false));
            // The description starts with "#id" and a status word, where paused wins over queued,
            // queued over running, and running over not started; its second line is the long-press
            // hint for expandable tasks and the name summary otherwise.
            SpannableStringBuilder description = StorageUtils.styledText(new StringBuilder("#").append(LocaleHelper.formatNumber(taskId, false)).append("  ")
                    .append(task.paused ? pausedPrefix : task.isQueued() ? queuedPrefix : task.active ? runningPrefix : notStartedPrefix).toString(), primaryColor,
                    new StringBuilder(" \n").append(canExpand ? longPressHint : summary).toString());
            ListEntry entry = new ListEntry(task.id, null, title, description, null, 0, 0);
            if (taskType == 2) {
                // Move rows are disabled while cacheManager reports the current path as busy.
                entry.enabled = !AppImpl.cacheManager.isBusy(iPath, true);
            }
            if (task.active) {
                // Rows of active tasks are made non-clickable.
                entry.clickable = false;
            }
            entryList.add(entry);
            // Sub-rows appear only when the task was expanded and can still be expanded, so a task
            // that became active loses them.
            if (task.expanded && canExpand) {
                entryList.addAll(buildSubItems(taskId, items));
            }
        }
        SpannableStringBuilder title2 = StorageUtils.styledText(clearLabel, 1001, "");
        // The clear row uses id 13657, which onTaskItemClick checks after the task lookup has
        // failed.
        ListEntry clearEntry = new ListEntry(13657, null, title2, "", null, 0, 0);
        clearEntry.clickable = false;
        clearEntry.selected = true;
        entryList.add(clearEntry);
        MenuItemAdapter adapter = new MenuItemAdapter(baseActivity, entryList, 0, 0);
        // The adapter's row action uses a cancel icon labelled remove and is handled by
        // ClickHandler.
        adapter.setAction(new ClickHandler(this, adapter, (byte) 1), ThemeUtils.getDrawable(IconRes.icon_cancel, false, true), R.string.remove);
        baseActivity.popup.measureContent(adapter, DisplayUtils.popupOffset);
        baseActivity.popup.setItemClickListener(new BarMenuClickListener(this, listView, (byte) 0));
        ListPopup listPopup = baseActivity.popup;
        // The long-click listener is stored on the popup holder and, when the list view already
        // exists, set on it directly.
        ExpandOnLongClick expandLongClick = new ExpandOnLongClick(this, entryList, adapter);
        PopupHolder window = listPopup.popup;
        window.itemLongClickListener = expandLongClick;
        AdapterView adapterView = window.listView;
        if (adapterView != null) {
            adapterView.setOnItemLongClickListener(expandLongClick);
        }
        menuManager.showMenuAt(anchorView);
    }

    /**
     * Opens the selection popup: the action_bar items that did not fit as buttons, followed by
     * action_menu, pruned for the first selected entry and the current folder.
     */
    public final void showSelectionMenu() {
        BrowseDrawerController host = activityHost;
        BrowseGridView listView = host.activity.getCurrentGrid();
        int visibleActionCount = getVisibleActionCount();
        BaseActivity mainActivity = host.activity;
        ArrayList selectionMenu = PathUtils.loadMenuItems(mainActivity, R.menu.action_menu);
        ArrayList actionBarItems = PathUtils.loadMenuItems(mainActivity, R.menu.action_bar);
        // Items from index getVisibleActionCount onward are prepended; for example with nine
        // action_bar items and five buttons shown, items 5 to 8 lead the list.
        selectionMenu.addAll(0, actionBarItems.subList(visibleActionCount, actionBarItems.size()));
        java.util.Set files = host.currentSelection();
        // With nothing selected a zero-count toast is shown and the menu is set to null, so no
        // popup opens.
        if (files.size() == 0) {
            int xSelected = R.string.x_selected;
            java.lang.Object[] args = {LocaleHelper.formatCount(new android.graphics.Point(), false)};
            ToastUtils.showText(LocaleHelper.getStringFor(xSelected, LocaleHelper.locale, args));
            selectionMenu = null;
        } else {
            // Every per-file decision below looks only at the first entry of currentSelection,
            // while singleSelected tells whether it is alone.
            boolean singleSelected = files.size() == 1;
            FileEntry7 firstEntry = (FileEntry7) files.iterator().next();
            java.lang.String filePath = firstEntry.path;
            java.lang.String fileName = firstEntry.getName();
            // The names here do not match the values: canRead holds isDirectory, canExecute holds
            // isLocal, isFolder is true for category 524288, and isDalvik records whether the
            // package read from that file is installed.
            boolean canRead = firstEntry.isDirectory;
            boolean canExecute = firstEntry.isLocal;
            boolean isFolder = firstEntry.category == 524288L;
            boolean isDalvik;
            if (isFolder) {
                try {
                    isDalvik = PackageUtils.isInstalled(PackageUtils.getPackageInfoFor(0, filePath).packageName);
                } catch (Throwable e) {
                    AppLogger.info("ButtonsManager", StringUtils2.getStackTrace(e));
                    isDalvik = false;
                }
            } else {
                isDalvik = false;
            }
            java.lang.String currentPath = listView.getIAdapter().path;
            AbstractFileSystem extractOptions = listView.getIAdapter().getFileSystem();
            boolean isNetFs = currentPath.startsWith(FileUrlCheck.getCategoryPath(2097152L));
            boolean isDisksFs = extractOptions != null && extractOptions.isArchive();
            // isLocked tests "/" plus the file name against ArchiveFileSystem2.archivePattern.
            java.lang.String fullEntryPath = StringUtil.concat("/", fileName);
            boolean isLocked = EncryptionChecker.matchesEmptyName(fullEntryPath, ArchiveFileSystem2.archivePattern);
            boolean dialogApk = extractOptions != null && extractOptions instanceof ArchiveProvider;
            java.lang.String fileMime = firstEntry.getMimeType();
            // archiveType is true for zip, Java-archive and Android-package MIME types, compared
            // case-insensitively.
            boolean archiveType = "application/zip".equalsIgnoreCase(fileMime) || "application/java-archive".equalsIgnoreCase(fileMime)
                    || "application/vnd.android.package-archive".equalsIgnoreCase(fileMime);
            Pattern encfsPattern = EncfsExplorer.pattern;
            boolean dialogEnc = EncryptionChecker.matchesEmptyName(currentPath, encfsPattern) || EncryptionChecker.matchesWithName(currentPath, encfsPattern);
            Pattern gocryptPattern = GocryptFsExplorer.pattern;
            boolean dialogDec = EncryptionChecker.matchesEmptyName(currentPath, gocryptPattern) || EncryptionChecker.matchesWithName(currentPath, gocryptPattern);
            boolean isRemovable;
            // isRemovable comes from the file system's isShareable when there is one; for other
            // non-special paths it is true only for a cloud provider marked isPublic; special
            // paths give false.
            if (extractOptions != null) {
                isRemovable = extractOptions.isShareable();
            } else if (!FileUrlCheck.isSpecialPath(currentPath)) {
                AlgorithmId scheme = CloudSchemeRegistry.getProvider(CloudSchemeRegistry.getCloudId(new ErrorReporter2(currentPath)));
                isRemovable = scheme != null && scheme.isPublic;
            } else {
                isRemovable = false;
            }
            boolean isHybrid = ItemUtils.isSearchResult(currentPath);
            QueryRequest sortSettings = listView.getIAdapter().getQuery();
            java.lang.String extension = firstEntry.extension;
            long category = firstEntry.category;
            boolean textBrowsableFile = MimeTypes.isConvertible(extension) || isLocked;
            // The folder at category path 4194304 is detected case-insensitively;
            // performSelectionAction uses the same path to route restore.
            boolean searchingFromRecycle = currentPath.equalsIgnoreCase(FileUrlCheck.getCategoryPath(4194304L));
            boolean isTorrent = ArtHelper.isEditable(firstEntry);
            Iterator iterator = selectionMenu.iterator();
            while (iterator.hasNext()) {
                ListEntry item = (ListEntry) iterator.next();
                item.icon = null;
                int itemId = item.itemId;
                // In that folder only delete, move, copy, properties, open, open with and restore
                // remain.
                if (searchingFromRecycle && itemId != R.id.menu_delete && itemId != R.id.menu_move && itemId != R.id.menu_copy
                        && itemId != R.id.menu_properties && itemId != R.id.menu_open && itemId != R.id.menu_open_with
                        && itemId != R.id.menu_restore) {
                    iterator.remove();
                    continue;
                }
                if (itemId == R.id.menu_set_as) {
                    // Set-as needs a single local file that is not a directory, in category 32768
                    // or 16384; 16384 is titled set as wallpaper and 32768 gets an ellipsis.
                    if (!canRead && canExecute && singleSelected && (category == 32768L || category == 16384L)) {
                        if (category == 16384L) {
                            item.title = LocaleHelper.getString(R.string.set_as_wallpaper);
                        } else {
                            item.title = StringUtils.appendLabel(item, new StringBuilder(), "\u2026");
                        }
                    } else {
                        iterator.remove();
                    }
                } else if (itemId != R.id.menu_open) {
                    if (itemId == R.id.menu_open_with) {
                        // Open with is offered only for non-directories, with an ellipsis added.
                        if (!canRead) {
                            item.title = StringUtils.appendLabel(item, new StringBuilder(), "\u2026");
                        } else {
                            iterator.remove();
                        }
                    } else if (itemId == R.id.menu_edit) {
                        // Edit stays for a single entry with a non-empty extension that is in
                        // category 16384 or 131072 or in the key-file extension list; every other
                        // case removes it.
                        if (singleSelected) {
                            Locale locale = Locale.ROOT;
                            java.lang.String keyExtensions = "jks,bks,ks,jce,ppk,jceks,keystore,ubr,uber,pk8,p8,p12,p10,csr,p7b,spc,p7c,p7m,p7r,p7s,p7a,key,cer,crl,crt,der,pem,pfx,apex_pubkey"
                                    .toLowerCase(locale) + ",";
                            StringBuilder builder = new StringBuilder();
                            // The extension list is lower-cased with Locale.ROOT and given a
                            // trailing comma before the lookup.
                            boolean isKeyFile = StringUtils3.containsExtension(firstEntry.extension, locale, builder, ",", keyExtensions);
                            if (!StringUtils2.isEmpty(firstEntry.extension)) {
                                long entryCategory = firstEntry.category;
                                if (entryCategory == 16384L || entryCategory == 131072L || isKeyFile) {
                                    item.title = StringUtils.appendLabel(item, new StringBuilder(), "\u2026");
                                    continue;
                                }
                            }
                        }
                        iterator.remove();
                    } else if (itemId == R.id.menu_toggle_pin) {
                        // In search results whose query is not pinned the pin item is removed;
                        // otherwise it reads unpin or pin from the first entry's state.
                        if (isHybrid && sortSettings != null && !sortSettings.pinned) {
                            iterator.remove();
                        } else if (firstEntry.isPinned()) {
                            item.title = LocaleHelper.getString(R.string.unpin);
                        } else {
                            item.title = LocaleHelper.getString(R.string.pin);
                        }
                    } else if (itemId == R.id.menu_toggle_hidden) {
                        if (firstEntry.isHidden()) {
                            item.title = LocaleHelper.getString(R.string.unhide);
                        } else {
                            item.title = LocaleHelper.getString(R.string.hide);
                        }
                    } else if (itemId != R.id.menu_add_to && itemId != R.id.menu_send_to && itemId != R.id.menu_mail_to) {
                        if (itemId != R.id.menu_share) {
                            // Archive and move are removed inside archive file systems and kept
                            // elsewhere.
                            if (itemId != R.id.menu_archive && itemId != R.id.menu_move) {
                                if (itemId == R.id.menu_convert) {
                                    // Convert needs a convertible extension or a name that matches
                                    // the archive pattern.
                                    if (!textBrowsableFile) {
                                        iterator.remove();
                                    }
                                } else if (itemId == R.id.menu_sign) {
                                    // Sign needs a zip, Java-archive or Android-package MIME type
                                    // on a local file.
                                    if (!archiveType || !canExecute) {
                                        iterator.remove();
                                    }
                                } else if (itemId == R.id.menu_cast) {
                                    // Cast stays for a single non-directory in category 65536,
                                    // 32768 or 16384, or one with an empty MIME type.
                                    if (!canRead && singleSelected) {
                                        long entryCategory = firstEntry.category;
                                        if (entryCategory == 65536L || entryCategory == 32768L || entryCategory == 16384L || StringUtils2.isEmpty(firstEntry.getMimeType())) {
                                            continue;
                                        }
                                    }
                                    iterator.remove();
                                } else if (itemId == R.id.menu_install) {
                                    // Install needs category 524288 on a local file outside
                                    // archive file systems and outside the 2097152 path.
                                    if (!isFolder || isDisksFs || !canExecute || isNetFs) {
                                        iterator.remove();
                                    }
                                } else if (itemId == R.id.menu_uninstall) {
                                    // Uninstall also requires the package to be installed.
                                    if (!isDalvik || !isFolder || isDisksFs || !canExecute) {
                                        iterator.remove();
                                    }
                                } else if (itemId == R.id.menu_extract) {
                                    // This reads !isLocked || (isDisksFs && !dialogApk): extract
                                    // needs an archive-pattern name, and inside an archive file
                                    // system it also needs an ArchiveProvider.
                                    if (!isLocked || isDisksFs && !dialogApk) {
                                        iterator.remove();
                                    }
                                } else if (itemId == R.id.menu_encrypt) {
                                    // Encrypt is removed inside archives, and for non-directory
                                    // files that already have the aes extension.
                                    if (isDisksFs || !canRead && "aes".equalsIgnoreCase(extension)) {
                                        iterator.remove();
                                    }
                                } else if (itemId == R.id.menu_decrypt) {
                                    // Decrypt is removed inside archives and for non-directory
                                    // files whose extension is neither aes nor ozip; directories
                                    // keep it.
                                    if (isDisksFs || !canRead && !"aes".equalsIgnoreCase(extension) && !"ozip".equalsIgnoreCase(extension)) {
                                        iterator.remove();
                                    }
                                } else if (itemId == R.id.menu_metadata) {
                                    // Metadata needs a single non-directory entry, and then stays
                                    // when the extension has metadata or the category or extension
                                    // is one of those listed.
                                    if (!canRead && singleSelected) {
                                        if (!MimeTypes.hasMetadata(firstEntry.extension)) {
                                            long entryCategory = firstEntry.category;
                                            if (entryCategory != 524288L && entryCategory != 16384L && entryCategory != 65536L && entryCategory != 32768L
                                                    && entryCategory != 262144L && !"torrent".equalsIgnoreCase(firstEntry.extension)
                                                    && !"rsa".equalsIgnoreCase(firstEntry.extension) && !"dsa".equalsIgnoreCase(firstEntry.extension)) {
                                                iterator.remove();
                                            }
                                        }
                                    } else {
                                        iterator.remove();
                                    }
                                } else if (itemId == R.id.menu_edit_tag) {
                                    if (!isTorrent) {
                                        iterator.remove();
                                    }
                                } else if (itemId == R.id.menu_auto_tag) {
                                    // Auto tag needs Lollipop or later and the tagger add-on; a
                                    // non-directory is then removed inside archives or encrypted
                                    // folders, or when its category is not 32768.
                                    if (DeviceInfo.atLeastLollipop() && Addons.tagger.checkInstalled(null)) {
                                        if (!canRead && (isDisksFs || dialogEnc || dialogDec || firstEntry.category != 32768L)) {
                                            iterator.remove();
                                        }
                                    } else {
                                        iterator.remove();
                                    }
                                } else if (itemId != R.id.menu_properties) {
                                    if (itemId == R.id.menu_merge) {
                                        // Merge is always removed here.
                                        iterator.remove();
                                    } else if (itemId == R.id.menu_move_up_del) {
                                        // This reads isHybrid || isDisksFs || (!canMoveUp() &&
                                        // category != 262144).
                                        if (isHybrid || isDisksFs || !firstEntry.canMoveUp() && firstEntry.category != 262144L) {
                                            iterator.remove();
                                        }
                                    } else if (itemId == R.id.menu_backup) {
                                        if (!isDalvik) {
                                            iterator.remove();
                                        }
                                    } else if (itemId == R.id.menu_restore) {
                                        // Restore stays in the 4194304 folder and for mib or mib2
                                        // files.
                                        if (!searchingFromRecycle && !"mib".equalsIgnoreCase(extension)
                                                && !"mib2".equalsIgnoreCase(extension)) {
                                            iterator.remove();
                                        }
                                    } else if (itemId == R.id.menu_open_in_new_tab) {
                                        // This reads !singleSelected || (!canRead && !isLocked):
                                        // the entry must be single and either a directory or a
                                        // name matching the archive pattern.
                                        if (!singleSelected || !canRead && !isLocked) {
                                            iterator.remove();
                                        }
                                    } else if (itemId == R.id.menu_execute_script) {
                                        // Script execution is kept for a single entry whose
                                        // extension is in the listed set or is exactly empty; the
                                        // list is wrapped in commas for whole-token matching.
                                        if (singleSelected) {
                                            java.lang.String scriptExtension = firstEntry.extension;
                                            if (!StringUtils2.isEmpty(scriptExtension)) {
                                                StringBuilder builder = new StringBuilder(",");
                                                if (StringUtils3.containsExtension(scriptExtension, Locale.ROOT, builder, ",",
                                                        ",sh,c,cpp,php,tcl,pl,dsc,s,ebuild,src,py,csh,bat,js,prop,conf,ini,")) {
                                                    continue;
                                                }
                                            }
                                            if ("".equals(firstEntry.extension)) {
                                                continue;
                                            }
                                        }
                                        iterator.remove();
                                    } else if (itemId == R.id.menu_go_to_location) {
                                        // Go to location needs a single entry inside search
                                        // results.
                                        if (!singleSelected || !isHybrid) {
                                            iterator.remove();
                                        }
                                    } else if (itemId == R.id.menu_unshare) {
                                        // Unshare stays with shareable storage when several
                                        // entries are selected or when the single entry's shared
                                        // flag is null or true; a false flag, or storage that is
                                        // not shareable, removes it.
                                        if (isRemovable) {
                                            if (!singleSelected) {
                                                continue;
                                            }
                                            AtomicBoolean mounted = firstEntry.shared;
                                            if (mounted == null || mounted.get()) {
                                                continue;
                                            }
                                        }
                                        iterator.remove();
                                    } else if ((itemId == R.id.menu_open_terminal || itemId == R.id.menu_set_app_icon)
                                            && (!canRead || !singleSelected)) {
                                        iterator.remove();
                                    }
                                }
                            } else if (isDisksFs) {
                                iterator.remove();
                            }
                        }
                    } else {
                        item.title = StringUtils.appendLabel(item, new StringBuilder(), "\u2026");
                    }
                }
            }
        }
        // The popup opens only when items remain, anchored at the overflowButton field.
        if (selectionMenu != null && selectionMenu.size() > 0) {
            mainActivity.popup.measureContent(new MenuItemAdapter(mainActivity, selectionMenu, Dimens2.popup_item_height, 0), 0);
            mainActivity.popup.setItemClickListener(new TabMenuListener(this, selectionMenu, overflowButton, (byte) 3));
            ListPopup listPopup = mainActivity.popup;
            // RecordLongClickListener gets the same list and is set on both the holder and, when
            // it exists, the list view.
            RecordLongClickListener longClickListener = new RecordLongClickListener(this, selectionMenu);
            PopupHolder window = listPopup.popup;
            window.itemLongClickListener = longClickListener;
            AdapterView adapterView = window.listView;
            if (adapterView != null) {
                adapterView.setOnItemLongClickListener(longClickListener);
            }
            host.showMenuAt(overflowButton);
        }
    }

    /**
     * Schedules a deferred count-label update for the given grid, but only when it is the current
     * grid, compared by view id, and its model is not null; a null anchor just empties a visible
     * label.
     */
    public final void updateCountLabel(BrowseGridView lv, android.graphics.Point anchor, boolean animated) {
        if (this.countView != null) {
            BrowseGridView lv2 = activityHost.activity.getCurrentGrid();
            if (lv2.getId() == lv.getId()) {
                BaseFileModel adapter = lv2.getIAdapter();
                if (adapter != null) {
                    if (anchor != null) {
                        // The point is stored so buildMainBar can pass it back after the bar is
                        // rebuilt.
                        this.anchorPoint = anchor;
                        // With animation requested, any running animation on the label is cleared
                        // before the deferred task runs.
                        if (animated) {
                            android.view.View countView = this.countView;
                            countView.clearAnimation();
                            countView.setAnimation(null);
                            AccessibilityUtils.resetView(countView);
                        }
                        Handler handler = this.syncHandler;
                        handler.removeCallbacksAndMessages(null);
                        // A new request within 100 ms replaces the previous one.
                        handler.postDelayed(new DeferredTask(this, anchor, adapter, animated), 100L);
                        return;
                    }
                    if (this.countView.getVisibility() == 0) {
                        this.countView.setText("");
                    }
                }
            }
        }
    }

    /**
     * The shared animation is attached only when animations are enabled and the view is not the
     * nav button.
     */
    public final void animateView(android.view.View view) {
        if (AppImpl.storage.isAnimations() && createButtonAnimation() != null && view.getId() != activityHost.activity.navButton.getId()) {
            view.setAnimation(createButtonAnimation());
        }
    }

    /**
     * Rebuilds the action buttons after layout or settings changes, choosing between the top
     * buttons group and the bottom bar.
     */
    public final void rebuildBars() {
        BrowseDrawerController host = activityHost;
        BrowseGridView listView = host.activity.getCurrentGrid();
        BrowseActivity activity = host.activity;
        boolean topOnly = activity.topBarOnly;
        int i = 0;
        boolean bottomActions;
        // bottomActions is taken from topBarOnly as read before refreshTopBar, while the
        // visibility branch below uses the value read again after it.
        if (!topOnly && AppImpl.storage.isBottomBar()) {
            bottomActions = true;
        } else {
            bottomActions = false;
        }
        ViewUtils.setBackground(activity.topBar, ThemeUtils.getBarAction());
        activity.refreshTopBar();
        clearMainBar();
        boolean topOnlyNow = activity.topBarOnly;
        ViewGroup bottom = this.bottomBarGroup;
        if (topOnlyNow) {
            clearBottomBar();
            int vis;
            // In top-only mode the buttons group is hidden (8) while the drawer is open, and the
            // bottom bar is always hidden.
            if (host.isDrawerOpen()) {
                vis = 8;
            } else {
                vis = 0;
            }
            if (buttonsGroup.getVisibility() != vis) {
                buttonsGroup.setVisibility(vis);
            }
            if (bottom.getVisibility() != 8) {
                bottom.setVisibility(8);
            }
        } else {
            if (AppImpl.storage.isBottomBar()) {
                clearBottomBar();
                // The bottom-bar background is loaded once and cached in
                // ThemeUtils.bottomBarBackground.
                Drawable drawable = ThemeUtils.bottomBarBackground;
                if (drawable == null) {
                    drawable = ThemeUtils.getDrawable(IconRes.bar_bottom_actions, true, false);
                    ThemeUtils.bottomBarBackground = drawable;
                }
                ViewUtils.setBackground(bottom, drawable);
            }
            if (buttonsGroup.getVisibility() != 0) {
                buttonsGroup.setVisibility(0);
            }
            if (bottom.getVisibility() != 0) {
                bottom.setVisibility(0);
            }
        }
        // Only the first getVisibleActionCount items become buttons; showSelectionMenu lists the
        // rest. The loop uses get(i), so action_bar must hold at least that many items, up to six.
        ArrayList pApp = PathUtils.loadMenuItems(activity, R.menu.action_bar);
        int count = getVisibleActionCount();
        for (; i < count; i++) {
            ListEntry entry = (ListEntry) pApp.get(i);
            android.view.View miImageView = new MiImageView(activity);
            miImageView.setId(entry.itemId);
            miImageView.setTag(entry.getTitle());
            styleButton(listView, miImageView, entry.getIcon(), bottomActions);
            if (bottomActions) {
                bottom.addView(miImageView);
            } else {
                buttonsGroup.addView(miImageView);
            }
        }
        // The tab-menu button, when created, always goes into the top buttons group.
        MiImageView tabMenuButton = createTabMenuButton(listView);
        addOverflowButton(IconRes.button_overflow_action, listView, bottomActions);
        if (tabMenuButton != null) {
            buttonsGroup.addView(tabMenuButton);
        }
        // The overflow button goes to the bottom bar unless buttons are reversed;
        // getVisibleActionCount returns 6 instead of 5 in that case, filling the freed slot.
        if (bottomActions && !AppImpl.storage.reverseButtons()) {
            bottom.addView(overflowButton);
        } else {
            buttonsGroup.addView(overflowButton);
        }
        if (bottomActions) {
            animateChildren(bottom, true);
            return;
        }
        animateChildren(buttonsGroup, true);
    }

    /**
     * Posts a UiTask for the grid's model after 100 ms, only when the grid is the current one by
     * id; a newer call replaces a pending one.
     */
    public final void scheduleAdapterUpdate(BrowseGridView listView, boolean z) {
        if (listView != null) {
            BrowseGridView current = activityHost.activity.getCurrentGrid();
            if (current.getId() == listView.getId()) {
                BaseFileModel adapter = current.getIAdapter();
                if (adapter != null) {
                    Handler handler = this.refreshHandler;
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new UiTask(this, adapter, z, (byte) 0), 100L);
                }
            }
        }
    }

    /**
     * The first call turns search mode on, rebuilds the bars into the search bar and, 300 ms
     * later, runs TaskDispatcher on the search box; while searching, calls go to runSearch.
     */
    public final void onSearchClicked(BrowseGridView listView) {
        if (!searching) {
            searching = true;
            updateBars(true);
            android.view.View box = this.findBox;
            box.postDelayed(new TaskDispatcher(this, box, (byte) 4), 300L);
            return;
        }
        runSearch(listView);
    }

    /**
     * Only changes visibility on a transition: the clear button appears when text arrives and
     * hides when it is emptied. It does nothing outside search mode, and s must not be null.
     */
    public final void updateClearButton(android.view.View clearBtn, java.lang.String s) {
        if (searching) {
            boolean empty = s.length() <= 0;
            boolean shown = clearBtn.getVisibility() == 0;
            if (!shown && !empty) {
                clearBtn.setVisibility(0);
                return;
            }
            if (shown && empty) {
                clearBtn.setVisibility(8);
            }
        }
    }

    /**
     * While the drawer is open the bars take no taps (BrowseStateListener): every button of the
     * top and bottom bars is disabled, and enabled again when it closes.
     */
    public final void setEnabled(boolean enabled) {
        ViewGroup[] groups = {buttonsGroup, bottomBarGroup};
        for (ViewGroup group : groups) {
            for (int i = 0; group != null && i < group.getChildCount(); i++) {
                group.getChildAt(i).setEnabled(enabled);
            }
        }
        if (overflowButton != null) {
            overflowButton.setEnabled(enabled);
        }
    }

    public final void clearBottomBar() {
        ViewGroup viewGroup = this.bottomBarGroup;
        // An already empty bar is left as it is, background included.
        if (viewGroup.getChildAt(0) != null) {
            animateChildren(viewGroup, false);
            viewGroup.removeAllViews();
            ViewUtils.setBackground(viewGroup, null);
        }
    }

    public final void clearMainBar() {
        if (buttonsGroup.getChildAt(0) != null) {
            // The width goes back to wrap_content (-2) after the buttons are removed.
            animateChildren(buttonsGroup, false);
            buttonsGroup.removeAllViews();
            buttonsGroup.getLayoutParams().width = -2;
        }
    }

    /**
     * Applies layout, ripple, background, icon, click and long-click handling to one bar button.
     * isMainAction chooses a weighted share of a bar's width instead of a fixed button size.
     */
    public final void styleButton(BrowseGridView folder, android.view.View button, Drawable icon, boolean isMainAction) {
        BaseFileModel loader;
        if (folder != null) {
            loader = folder.getIAdapter();
        } else {
            loader = null;
        }
        LinearLayout.LayoutParams params;
        if (isMainAction) {
            // Width 0 with weight 1 splits the bar evenly; five such buttons each take one fifth.
            params = new LinearLayout.LayoutParams(0, -1, 1.0F);
        } else {
            int width = DisplayUtils.buttonSize;
            // Height is the button size plus one unit minus the bar inset; for example 144 + 8 - 4
            // = 148 px.
            int height = DisplayUtils.unit + width - DisplayUtils.barInset;
            params = new LinearLayout.LayoutParams(width, height);
        }
        button.setLayoutParams(params);
        // The ripple color key follows the same three-way rule as the background below: tool,
        // action or main bar.
        if (AppImpl.storage.isAnimations() && button instanceof MiImageView) {
            ((MiImageView) button)
                    .setRippleColor(ThemeUtils.getColor(isMainAction && (!mainBar || !AppImpl.storage.isBottomBar()) ? "HIGHLIGHT_BAR_TOOL_BUTTONS"
                    : mainBar ? "HIGHLIGHT_BAR_ACTION_BUTTONS" : "HIGHLIGHT_BAR_MAIN_BUTTONS", "#000000"));
        }
        // Icons that are StateListDrawables get no background here.
        if (!(icon instanceof StateListDrawable)) {
            ViewUtils.setBackground(button, isMainAction && (!mainBar || !AppImpl.storage.isBottomBar()) ? ThemeUtils.getToolButton() : mainBar ? ThemeUtils.getBarAction() : ThemeUtils.getBarButtonMain());
        }
        if (button instanceof MiImageView) {
            // The view and sort buttons are kept in fields and their icons come from the grid's
            // state, falling back to style 4 and QueryRequest.defaults() when there is no model;
            // other buttons get the icon passed in.
            if (button.getId() == R.id.button_view) {
                viewButton = (MiImageView) button;
                updateViewIcon(loader != null && loader.style != null ? loader.getStyle().type : 4);
            } else if (button.getId() == R.id.button_sort) {
                sortButton = (MiImageView) button;
                updateSortIcon(loader != null ? loader.getQuery() : QueryRequest.defaults());
            } else {
                ((MiImageView) button).setImageDrawable(icon);
            }
            ((MiImageView) button).setScaleType(ImageView.ScaleType.CENTER);
        }
        button.setOnClickListener(clickListener);
        // A String tag becomes the content description, so each button gets a spoken label.
        if (button.getTag() != null && button.getTag() instanceof java.lang.String) {
            button.setContentDescription(java.lang.String.valueOf(button.getTag()));
        }
        int id = button.getId();
        // Long clicks on the nine file-action ids go to BarLongClickListener mode 3; all other
        // buttons use the activity's shared long-click listener.
        if (id != R.id.menu_delete && id != R.id.menu_extract && id != R.id.menu_archive && id != R.id.menu_convert
                && id != R.id.menu_sign && id != R.id.menu_encrypt && id != R.id.menu_decrypt && id != R.id.menu_copy
                && id != R.id.menu_move) {
            button.setOnLongClickListener(activityHost.activity.longClickListener);
            return;
        }
        button.setOnLongClickListener(new BarLongClickListener(this, (byte) 3));
    }

    /**
     * Inflates the search bar into the given group, styles its buttons and box, loads the current
     * filter and focuses the box.
     */
    public final void showSearchBar(ViewGroup viewGroup) {
        BrowseDrawerController host = activityHost;
        host.activity.getLayoutInflater().inflate(ResourceIds.bar_search, viewGroup);
        android.view.View view = (MiImageView) viewGroup.findViewById(R.id.search_recursively);
        view.setTag(LocaleHelper.getString(R.string.search_recursively));
        Drawable drawable = ThemeUtils.buildActionDrawable(null, IconRes.button_search_recursively, false);
        BrowseActivity activity = host.activity;
        // styleButton sets weighted params when the bar is not top-only, but the next line
        // replaces them with a fixed button width and the top bar's height.
        styleButton(null, view, drawable, !activity.topBarOnly);
        view.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.buttonSize, activity.topBar.getHeight()));
        view.setOnLongClickListener(new BarLongClickListener(this, (byte) 0));
        android.view.View view2 = (MiImageView) viewGroup.findViewById(R.id.find_cancel);
        view2.setTag(LocaleHelper.getString(R.string.cancel));
        styleButton(null, view2, ThemeUtils.buildActionDrawable(null, IconRes.button_back_bottom_bar, false), !activity.topBarOnly);
        view2.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.buttonSize, activity.topBar.getHeight()));
        android.view.View view3 = (MiImageView) viewGroup.findViewById(R.id.find_match);
        view3.setTag(LocaleHelper.getString(R.string.options));
        styleButton(null, view3, ThemeUtils.buildActionDrawable(null, IconRes.icon_find_match, false), !activity.topBarOnly);
        view3.setLayoutParams(new LinearLayout.LayoutParams(-2, activity.topBar.getHeight()));
        (clearButton = (ImageView) viewGroup.findViewById(R.id.find_clear)).setImageDrawable(ThemeUtils.getDrawable(IconRes.icon_find_clear, false, false));
        clearButton.setOnClickListener(new ClickActionListener(this, (byte) 0));
        ViewUtils.setBackground(this.findBox = (MiEditText) viewGroup.findViewById(R.id.find_box), null);
        android.view.View box = this.findBox;
        // Only the right padding changes, to three units.
        box.setPadding(box.getPaddingLeft(), this.findBox.getPaddingTop(), DisplayUtils.unit * 3, this.findBox.getPaddingBottom());
        boolean topOnly = activity.topBarOnly;
        TextView textBox = this.findBox;
        if (topOnly) {
            textBox.setTextColor(ThemeUtils.getColor("TEXT_BAR_MAIN_PRIMARY", "#000000"));
            this.findBox.setHintTextColor2(ThemeUtils.getColor("TEXT_BAR_MAIN_SECONDARY", "#000000"));
        } else {
            textBox.setTextColor(ThemeUtils.getColor("TEXT_FILTER_BOX", "#000000"));
            this.findBox.setHintTextColor2(ThemeUtils.getColor("TEXT_FILTER_BOX_HINT", "#000000"));
        }
        // Custom IME options are set only below Android R.
        if (!DeviceInfo.atLeastR()) {
            this.findBox.setImeOptions(268435459);
        }
        TextView editorBox = this.findBox;
        // The editor action listener receives the search-recursively button view.
        editorBox.setOnEditorActionListener(new EditorActionListener(view, (byte) 0));
        updateFilterHint();
        BrowseGridView listView = activity.getCurrentGrid();
        if (listView.getIAdapter() != null) {
            // The filter text is set before textWatcher is added below, so loading it does not
            // reach the watcher.
            this.findBox.setText(listView.getIAdapter().getFilter());
        }
        // The clear button's first state comes from the loaded text.
        updateClearButton(clearButton, this.findBox.getText().toString());
        this.findBox.addTextChangedListener(textWatcher);
        this.findBox.requestFocus();
        // The three buttons and the box share one animation, started once afterwards.
        animateView(view);
        animateView(view2);
        animateView(view3);
        animateView(this.findBox);
        if (createButtonAnimation() != null) {
            createButtonAnimation().start();
        }
    }

    /**
     * Rebuilds the top bar from scratch: title, navigation spinner with path and count labels,
     * tasks button, optional tab-menu and overflow buttons, and the nav button icon.
     */
    public final void buildMainBar() {
        BrowseDrawerController host = activityHost;
        BrowseActivity activity = host.activity;
        BrowseGridView listView = activity.getCurrentGrid();
        ViewGroup topBar = activity.topBar;
        // Animations are cleared before the children are removed.
        animateChildren(topBar, false);
        if (activity.topBar.getChildAt(0) != null) {
            activity.topBar.removeAllViews();
        }
        int intentMode = activity.pickMode;
        // Pick modes 9, 7 and 3 switch the title to pick and the nav icon to a check mark;
        // onClickAction's toggle branch tests the same three modes.
        boolean picker = intentMode == 9 || intentMode == 7 || intentMode == 3;
        int titleId = picker ? R.string.pick : R.string.bookmarks;
        ClickActionListener listener = this.clickListener;
        activity.showActionBar(true, listener, titleId);
        ViewUtils.setBackground(activity.topBar, ThemeUtils.getBarMain());
        // buttonsGroup is looked up again after showActionBar, so the field points into the
        // current top bar.
        buttonsGroup = (ViewGroup) activity.topBar.findViewById(R.id.buttons);
        clearMainBar();
        MiSpinner button = (MiSpinner) activity.topBar.findViewById(R.id.navigation);
        button.setRippleColor(ThemeUtils.getColor("HIGHLIGHT_BAR_MAIN_BUTTONS", "#000000"));
        ViewUtils.setBackground(button, ThemeUtils.getBarButtonMain());
        button.setIndicator(ThemeUtils.getDrawable(IconRes.sign_arrow_main_bar, false, false), false);
        button.setOnClickListener(listener);
        button.setOnLongClickListener(new BarLongClickListener(this, (byte) 1));
        stylePathView(button);
        if (listView.getIAdapter() != null) {
            // The label refresh is scheduled only when the grid has a model.
            scheduleAdapterUpdate(listView, false);
        }
        styleCountView(button);
        countView.setCompoundDrawablePadding(DisplayUtils.drawablePadding);
        // The stored anchorPoint is reused without animation.
        updateCountLabel(listView, anchorPoint, false);
        (tasksButton = (MiImageView) activity.topBar.findViewById(R.id.tasks_list)).setVisibility(visibility);
        tasksButton.setTag(LocaleHelper.getString(R.string.task_list));
        styleButton(listView, tasksButton, ThemeUtils.buildActionDrawable(null, IconRes.button_tasks, false), false);
        tasksButton.setOnLongClickListener(new BarLongClickListener(this, (byte) 2));
        MiImageView tabMenuButton = createTabMenuButton(listView);
        if (tabMenuButton != null) {
            activity.topBar.addView(tabMenuButton);
        }
        // The overflow goes into the top bar unless mainBar is true, buttons are not reversed and
        // the bottom bar is used, in which case rebuildBars places it.
        if (!mainBar || AppImpl.storage.reverseButtons() || !AppImpl.storage.isBottomBar()) {
            addOverflowButton(IconRes.button_overflow_main, listView, false);
            activity.topBar.addView(overflowButton);
        }
        button.clearAnimation();
        if (AppImpl.storage.isAnimations()) {
            button.startAnimation(fadeInAnim);
        }
        ViewUtils.setBackground(activity.navButton, ThemeUtils.getBarButtonMain());
        activity.navButton.setRippleColor(ThemeUtils.getColor("HIGHLIGHT_BAR_MAIN_BUTTONS", "#000000"));
        // With the animated drawer icon the nav button animates to the pick or burger state
        // instead of getting a static drawable.
        if (ThemeUtils.animatedDrawerIcon) {
            activity.navButton.startAnimation(3, picker ? 3 : 0);
            return;
        }
        activity.navButton.setImageDrawable(picker ? ThemeUtils.getDrawable(IconRes.button_check, false, false)
                : ThemeUtils.getDrawable(IconRes.button_burger, false, false));
    }

    /**
     * Acts only while mainBar is true: it clears the flag, then rebuilds the top bar and the tool
     * bar.
     */
    public final void showMainBar() {
        if (mainBar) {
            mainBar = false;
            buildMainBar();
            updateBars(false);
        }
    }

    /**
     * Each call makes a new overflow view and replaces the field; the caller adds it to a group.
     */
    public final void addOverflowButton(int drawableID, BrowseGridView folder, boolean isToolBar) {
        (overflowButton = new MiImageView(activityHost.activity)).setId(R.id.overflow);
        overflowButton.setTag(LocaleHelper.getString(R.string.menu));
        styleButton(folder, overflowButton, ThemeUtils.buildActionDrawable(null, drawableID, false), isToolBar);
    }

    /**
     * Returns null when the tab menu is hidden or paths are truncated, and also when mainBar is
     * true on a top bar that is not top-only without the bottom bar.
     */
    public final MiImageView createTabMenuButton(BrowseGridView listView) {
        if (!AppImpl.storage.hideTabMenu() && !AppImpl.storage.truncatePath()) {
            boolean actionMode = this.mainBar;
            BrowseDrawerController host = activityHost;
            if (!actionMode || host.activity.topBarOnly || AppImpl.storage.isBottomBar()) {
                MiImageView miImageView = new MiImageView(host.activity);
                miImageView.setId(R.id.btn_tab_menu);
                miImageView.setTag(LocaleHelper.getString(R.string.tab_menu));
                styleButton(listView, miImageView, ThemeUtils.buildActionDrawable(null, IconRes.button_tab_menu, false), false);
                return miImageView;
            }
        }
        return null;
    }

    /**
     * Re-lays out the top and bottom bars and fills the right one with the search bar or the tool
     * bar; z forces the rebuild.
     */
    public final void updateBars(boolean z) {
        BrowseDrawerController host = activityHost;
        host.activity.popup.dismiss();
        BrowseActivity activity = host.activity;
        boolean topOnly = activity.topBarOnly;
        ViewGroup bottom = this.bottomBarGroup;
        if (!topOnly && AppImpl.storage.isShowToolBar()) {
            // With the tool bar shown outside bottom-bar mode, an unforced call keeps a bottom bar
            // that already has children.
            if (!AppImpl.storage.isBottomBar() && !z && bottom.getChildCount() > 0) {
                return;
            }
            if (AppImpl.storage.isBottomBar()) {
                clearMainBar();
            }
        } else {
            clearMainBar();
        }
        clearBottomBar();
        activity.refreshTopBar();
        ViewUtils.setBackground(activity.topBar, ThemeUtils.getBarMain());
        boolean topOnlyNow = activity.topBarOnly;
        int vis = 0;
        if (topOnlyNow) {
            if (host.isDrawerOpen()) {
                vis = 8;
            }
            if (buttonsGroup.getVisibility() != vis) {
                buttonsGroup.setVisibility(vis);
            }
            if (bottom.getVisibility() != 8) {
                bottom.setVisibility(8);
            }
        } else {
            // With the bottom bar enabled the top buttons group is hidden.
            if (AppImpl.storage.isBottomBar() && buttonsGroup.getVisibility() != 8) {
                buttonsGroup.setVisibility(8);
            }
            // The bottom bar stays hidden unless search is on or the tool bar is enabled.
            if (!searching && !AppImpl.storage.isShowToolBar()) {
                if (bottom.getVisibility() != 8) {
                    bottom.setVisibility(8);
                }
            } else {
                if (bottom.getVisibility() != 0) {
                    bottom.setVisibility(0);
                }
                Drawable drawable;
                // The cached bottom-bar background is used while mainBar is true with the bottom
                // bar; otherwise the tools background.
                if (mainBar && AppImpl.storage.isBottomBar()) {
                    drawable = ThemeUtils.bottomBarBackground;
                    if (drawable == null) {
                        drawable = ThemeUtils.getDrawable(IconRes.bar_bottom_actions, true, false);
                        ThemeUtils.bottomBarBackground = drawable;
                    }
                } else {
                    drawable = ThemeUtils.getBarTools();
                }
                ViewUtils.setBackground(bottom, drawable);
            }
        }
        // The search bar goes into the top group in top-only mode and into the bottom bar
        // otherwise, and in both cases replaces the tool bar.
        if (searching) {
            if (activity.topBarOnly) {
                showSearchBar(buttonsGroup);
                return;
            }
            showSearchBar(bottom);
            return;
        }
        if (activity.topBarOnly) {
            buildToolBar(buttonsGroup);
            return;
        }
        if (AppImpl.storage.isShowToolBar()) {
            buildToolBar(bottom);
        }
    }

    /**
     * Creates one button per tool_bar item in the given group; only buttons added to the bottom
     * bar get the weighted layout.
     */
    public final void buildToolBar(ViewGroup viewGroup) {
        BrowseDrawerController host = activityHost;
        BrowseGridView folder = host.activity.getCurrentGrid();
        BrowseActivity activity = host.activity;
        ArrayList toolBar = PathUtils.loadMenuItems(activity, R.menu.tool_bar);
        int size = toolBar.size();
        int i = 0;
        while (true) {
            boolean isBottom = true;
            if (i >= size) {
                break;
            }
            java.lang.Object o = toolBar.get(i);
            i++;
            ListEntry entry = (ListEntry) o;
            android.view.View miImageView = new MiImageView(activity);
            miImageView.setId(entry.itemId);
            miImageView.setTag(entry.getTitle());
            Drawable drawable = entry.getIcon();
            if (viewGroup != bottomBarGroup) {
                isBottom = false;
            }
            styleButton(folder, miImageView, drawable, isBottom);
            viewGroup.addView(miImageView);
        }
        animateChildren(viewGroup, true);
    }

    /**
     * Dispatches a click by view or menu id and usually returns -1 after closing the popup; the
     * confirm branch at the end returns 1111111 and leaves the popup open.
     */
    public final int onClickAction(int i, android.view.View view, boolean z) {
        BrowseDrawerController host = activityHost;
        BrowseActivity activity = host.activity;
        BrowseGridView listView = activity.getCurrentGrid();
        BaseFileModel loader = listView.getIAdapter();
        java.lang.String iCurrentPath = loader.path;
        AbstractFileSystem fileSystem = loader.getFileSystem();
        MountEntry iSDir = loader.mountEntry;
        ActionTask clickActionListener = new ActionTask(this, loader, (byte) 0);
        if (i == R.id.toggle) {
            if (this.mainBar) {
                // With mainBar true and a non-zero pickMode, the current selection is returned to
                // the requesting intent; otherwise the selection is reset.
                if (activity.pickMode != 0) {
                    host.handleSelectionIntent(host.currentSelection());
                    return -1;
                }
                host.resetGridSelection(false);
                return -1;
            }
            int intentMode = activity.pickMode;
            if (intentMode != 9 && intentMode != 7 && intentMode != 3) {
                host.toggleDrawer();
                return -1;
            }
            // In pick modes 9, 7 and 3 the current folder itself is returned as the single picked
            // entry.
            LinkedHashSet pFiles = new LinkedHashSet<>();
            pFiles.add(loader.createRoot());
            host.handleSelectionIntent(pFiles);
            return -1;
        }
        if (i == R.id.navigation) {
            // While the drawer is open the navigation spinner always opens the navigation menu.
            if (host.isDrawerOpen()) {
                showNavigationMenu(view);
                return -1;
            }
            if (this.mainBar) {
                ArrayList pApp = PathUtils.loadMenuItems(activity, R.menu.select_menu);
                // The select menu follows the reversed button order.
                if (AppImpl.storage.reverseButtons()) {
                    Collections.reverse(pApp);
                }
                int itemCount = loader.getItemCount();
                int selectableCount = loader.getSelectedCount();
                // For example 10 items with 10 selected sets allMarked, which removes select all,
                // previous, next, inverse and between.
                boolean allMarked = itemCount > 0 && itemCount == selectableCount;
                Iterator it = pApp.iterator();
                while (it.hasNext()) {
                    int itemId = ((ListEntry) it.next()).itemId;
                    if (itemId == R.id.select_all) {
                        if (allMarked) {
                            it.remove();
                        }
                    } else if (itemId == R.id.select_prev || itemId == R.id.select_next) {
                        if (allMarked || selectableCount == 0 || itemCount <= 1) {
                            it.remove();
                        }
                    } else if (itemId == R.id.select_inverse) {
                        if (allMarked || selectableCount == 0) {
                            it.remove();
                        }
                    } else if (itemId == R.id.select_same_cat || itemId == R.id.select_same_type) {
                        if (selectableCount == 0 || itemCount <= 1) {
                            it.remove();
                        }
                    } else if (itemId == R.id.select_alternate) {
                        if (itemCount <= 1) {
                            it.remove();
                        }
                    } else if (itemId == R.id.select_between) {
                        // Between needs at least two selected and fewer selected than there are
                        // items.
                        if (allMarked || selectableCount < 2 || itemCount <= selectableCount) {
                            it.remove();
                        }
                    } else if (itemId != R.id.select_only_files && itemId == R.id.select_none && selectableCount == 0) {
                        it.remove();
                    }
                }
                activity.popup.measureContent(new MenuItemAdapter(activity, pApp, Dimens2.popup_item_height, 0), 0);
                activity.popup.setItemClickListener(new TabMenuListener(this, pApp, view, (byte) 1));
                // The select menu is anchored at the path label's parent, not the clicked view.
                host.showMenuAt((ViewGroup) this.pathView.getParent());
                return -1;
            }
            showNavigationMenu(view);
            return -1;
        }
        if (i == R.id.button_refresh) {
            host.openPath(listView, null);
            return -1;
        }
        if (i == R.id.button_servers) {
            host.showServersMenu(listView, view, true);
            return -1;
        }
        if (i == R.id.button_select_all) {
            host.refreshTab(listView);
            return -1;
        }
        if (i == R.id.button_view) {
            host.showViewMenu(listView, view, true);
            return -1;
        }
        if (i == R.id.button_add) {
            host.showAddMenu(listView, view, true);
            return -1;
        }
        if (i == R.id.button_sort) {
            host.showSortMenu(listView, view, true);
            return -1;
        }
        if (i == R.id.button_search) {
            onSearchClicked(listView);
            return -1;
        }
        if (i == R.id.find_cancel) {
            runSearch(listView);
            return -1;
        }
        if (i == R.id.find_match) {
            ArrayList buttonFilterItems = new ArrayList<>();
            boolean isNetFs = FileUrlCheck.isStorageRoot(activity.getCurrentGrid().getIAdapter().path);
            int selectedIndex = SearchFlags.getMatchMode();
            java.lang.String[] labels = EncryptionChecker.getKeywords();
            // Offers the five match modes 0 to 4 as radio rows with the current mode checked; at a
            // storage root mode 4 is labelled glob, as in updateFilterHint.
            int[] modes = {0, 1, 2, 3, 4};
            for (int index = 0; index < 5; index++) {
                int mode = modes[index];
                buttonFilterItems.add(new ListEntry(mode, ThemeUtils.getDrawable(selectedIndex == mode ? IconRes.btn_radio_on : IconRes.btn_radio_off, false, false),
                        isNetFs && mode == 4 ? LocaleHelper.getString(R.string.glob) : labels[mode], "", null, 0, 0));
            }
            activity.popup.measureContent(new MenuItemAdapter(activity, buttonFilterItems, Dimens2.popup_item_height, 0), 0);
            activity.popup.setItemClickListener(new MatchModeListener(this, (byte) 0));
            host.showMenuAt(view);
            return -1;
        }
        if (i == R.id.search_recursively) {
            java.lang.String query = "";
            EditText box = this.findBox;
            // An empty or missing box gives an empty query, and emptyQuery tells the
            // FileOpRunnable so.
            if (box != null && !StringUtils2.isEmpty(box.getText())) {
                query = this.findBox.getText().toString();
            }
            boolean emptyQuery = StringUtils2.isEmpty(query);
            new InterruptibleThread(new FileOpRunnable(host, query, emptyQuery, (byte) 0)).start();
            return -1;
        }
        if (i == R.id.tasks_list) {
            // With openTasksDirectly the first pending task opens at once instead of the tasks
            // popup.
            if (AppImpl.storage.openTasksDirectly()) {
                runFirstTask();
                return -1;
            }
            showTasksMenu(view);
            return -1;
        }
        if (i == R.id.overflow) {
            // The overflow opens the main menu while the drawer is open or while mainBar is false,
            // and the selection menu while mainBar is true.
            if (host.isDrawerOpen()) {
                showMainMenu(view);
                return -1;
            }
            if (this.mainBar) {
                showSelectionMenu();
                return -1;
            }
            showMainMenu(view);
            return -1;
        }
        if (i == R.id.btn_tab_menu) {
            host.showTabMenu(activity.pager.getFocusedPage(), view, true);
            return -1;
        }
        if (i == R.id.menu_send_log) {
            InterruptibleThread logThread = host.logThread;
            // A new log thread starts only when none exists or the last one was interrupted.
            if (logThread == null || logThread.isInterrupted()) {
                (host.logThread = new InterruptibleThread(new ActionRunnable5(host, (byte) 4))).start();
            }
        } else if (i == R.id.menu_open_in_terminal) {
            // Single quotes in the path are escaped for the shell: a path a'b becomes the argument
            // 'a'\''b'.
            new InterruptibleThread(new ActionCommand("com.termux", false, "cd '" + iCurrentPath.replace("'", "'\\''") + "'")).start();
        } else if (i == R.id.menu_sync) {
            // A missing file system is opened from the current path before the sync task starts.
            AbstractFileSystem syncFileSystem = fileSystem == null ? EncryptionChecker.open(iCurrentPath, null, true, true) : fileSystem;
            activity.stopLoading(listView);
            TaskRunner.startWaiting(activity, true, true, new BrowseTaskRunner(host, syncFileSystem, listView, (byte) 3));
        } else if (i == R.id.menu_show_hidden_globally) {
            SettingsStore settings = AppImpl.storage;
            // The global show-hidden setting is flipped, then the grid reloads.
            settings.setShowHidden(!settings.isShowHidden());
            host.reload(listView);
        } else if (i == R.id.menu_magic_packet) {
            java.lang.String targetPath = listView.getIAdapter().path;
            new InterruptibleThread(new WakeOnLanTask((byte) 1, targetPath)).start();
        } else if (i == R.id.menu_execute) {
            host.resetGridSelection(false);
            BrowseActivity execActivity = host.activity;
            InterruptibleThread running = ThreadUtils.executeThread;
            // A running command thread is interrupted before the dialog for a new command opens.
            if (running != null && !running.isInterrupted()) {
                ThreadUtils.executeThread.interrupt();
            }
            MessageDialog dialog = new MessageDialog(execActivity, LocaleHelper.getString(R.string.execute), null, DisplayUtils.getScreenSize().x - DisplayUtils.unit * 3);
            dialog.setPositiveButton(R.string.execute);
            dialog.autoDismiss = false;
            // The command field is prefilled with the last command saved under "EXEC_CMD".
            java.lang.String lastCommand = AppImpl.storage.getString("EXEC_CMD", "");
            int enterCommand = R.string.enter_command;
            TextView commandField = dialog.addInput(enterCommand, LocaleHelper.getString(enterCommand), true, 393217, lastCommand, null, null, -1, -1, true,
                    -1, null, true, false);
            commandField.setLines(6);
            AccessibilityUtils.setSpacing(commandField, 0);
            MiTextView stdoutView = dialog.addMessageView(0, "STDOUT:\n", true, -1);
            AccessibilityUtils.setSpacing(stdoutView, 0);
            MiTextView stderrView = dialog.addMessageView(1, "STDERR:\n", true, -1);
            AccessibilityUtils.setSpacing(stderrView, 0);
            // Both output views are made selectable, focusable and long-clickable so their text
            // can be copied.
            ViewUtils.setTextSelectable(stdoutView, true);
            stdoutView.setFocusable(true);
            stdoutView.setFocusableInTouchMode(true);
            stdoutView.setLongClickable(true);
            ViewUtils.setTextSelectable(stderrView, true);
            stderrView.setFocusable(true);
            stderrView.setFocusableInTouchMode(true);
            stderrView.setLongClickable(true);
            FileEntry7 currentEntry = listView.getIAdapter().createRoot();
            dialog.onPositive = new ExecuteListener(execActivity, commandField, listView, currentEntry, stdoutView, stderrView, (byte) 0);
            dialog.setOnDismissListener(new DismissListener((byte) 1));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setWide(true);
            dialog.show();
        } else if (i != R.id.menu_busybox) {
            if (i == R.id.menu_remount_as) {
                // The mount is switched to the opposite of its current writable state, with a
                // toast for the result.
                boolean writable = iSDir.writable;
                if (RootAccess.getInstance().setMountState(iSDir, !writable, false)) {
                    host.refreshStorage(listView);
                    ToastUtils.showMessage(activity, R.string.done, 0, false);
                } else {
                    ToastUtils.showMessage(activity, R.string.failed, 0, false);
                }
            } else if (i == R.id.menu_settings) {
                // Without premium and with dialog settings chosen, settings open in a dialog;
                // otherwise PreferenceActivity starts with request code 111.
                if (!AppImpl.premium && AppImpl.storage.useDialogSettings()) {
                    activity.openSettings(listView, null, true);
                } else {
                    android.content.Intent settings = new android.content.Intent(activity, PreferenceActivity.class);
                    settings.setPackage(AppContext.getPackageName());
                    if (ViewUtils.needsNewTask(settings)) {
                        ViewUtils.addNewTaskFlag(settings);
                    }
                    ViewUtils.startActivityForResult(activity, settings, 111);
                }
            } else if (i == R.id.menu_exit) {
                activity.finishSafely();
            } else if (i == R.id.menu_folder_delete) {
                FileEntry7 entry = loader.createRoot();
                CallerInfo storageInfo = loader.currentInfo;
                // Deleting the current folder is refused when there is no volume info or the
                // folder is that volume's root.
                if (storageInfo != null && !entry.path.equals(storageInfo.path)) {
                    HashSet files = new HashSet<>();
                    files.add(entry);
                    CryptoMath.showDeleteDialog(host.activity, files, files, new ResultCallback(host), 1, false);
                } else {
                    ToastUtils.showMessage(activity, R.string.not_supported, 0, false);
                }
            } else if (i == R.id.menu_folder_properties) {
                FileEntry7 entry = loader.createRoot();
                // Local folders open properties directly; others go through a waiting task.
                if (entry.isLocal) {
                    host.postOpen(loader, entry);
                } else {
                    TaskRunner.startWaiting(activity, true, true, new BrowseTaskRunner(host, loader, entry, (byte) 4));
                }
            } else if (i == R.id.menu_charset) {
                SettingsStore settings = AppImpl.storage;
                Charset eCharset = settings.charset;
                // The archive charset is read lazily from "archive_encoding" and cached in
                // settings.charset.
                if (eCharset == null) {
                    eCharset = Charsets.forName(settings.preferences.getString("archive_encoding", null), null);
                    settings.charset = eCharset;
                }
                ArrayList charsets = CharsetEntry.buildList(eCharset == null ? null : eCharset, true);
                OptionDialog charsetDialog = new OptionDialog(activity, LocaleHelper.getString(R.string.charset), null);
                charsetDialog.setItems(charsets, new ListClickHandler(host, charsets, iCurrentPath, (byte) 3), false);
                charsetDialog.setButtonsVisible(false);
                charsetDialog.show();
            } else if (i == R.id.menu_add_to_top) {
                HashSet files2 = new HashSet<>();
                FileEntry7 entry2 = loader.createRoot();
                files2.add(entry2);
                ThreadUtils.addTo(activity, entry2.getParentPath(), files2, host);
            } else if (i == R.id.show_full_path) {
                SettingsStore settings = AppImpl.storage;
                // The only-folder-name preference is flipped and committed, and the cached
                // AtomicBoolean, when present, gets the same value.
                boolean onlyFolder = !settings.isOnlyFolderName();
                SharedPreferences.Editor editor = settings.editor;
                editor.putBoolean("only_folder_name", onlyFolder);
                editor.commit();
                AtomicBoolean onlyFolderFlag = settings.onlyFolderName;
                if (onlyFolderFlag != null) {
                    onlyFolderFlag.set(onlyFolder);
                }
                scheduleAdapterUpdate(listView, false);
            } else if (i == R.id.menu_copy_path) {
                ViewUtils.copyToClipboard(iCurrentPath, null);
                ToastUtils.showMessage(activity, R.string.done, 0, false);
            } else if (i == R.id.menu_copy_name) {
                java.lang.String name = StringUtils2.getFileName(iCurrentPath, false, false);
                ViewUtils.copyToClipboard(name, null);
                ToastUtils.showMessage(activity, R.string.done, 0, false);
            } else if (i == R.id.menu_thumb_extensions) {
                SettingsStore settings = AppImpl.storage;
                java.lang.String thumbExt = settings.thumbExtensions;
                if (thumbExt == null) {
                    thumbExt = SettingsStore.normalizeKeywords(settings.preferences.getString("thumb_ext", ""));
                    settings.thumbExtensions = thumbExt;
                }
                java.lang.String trimmed = thumbExt.trim();
                // A trailing " #" marks exclude mode, so a stored "jpg png #" opens with exclude
                // checked.
                boolean invertFilter = trimmed.endsWith(" #");
                java.lang.String content = invertFilter ? StringUtil.dropLast(2, 0, trimmed) : trimmed;
                BaseDialog thumbDialog = new MessageDialog(activity, LocaleHelper.getString(R.string.filter_thumb_ext), null, 0);
                activity.trackDialog(thumbDialog);
                thumbDialog.setPositiveButton(R.string.ok);
                thumbDialog.autoDismiss = false;
                MiEditText extField = thumbDialog.addInput(R.string.filter_thumb_ext, "jpg jpeg png gif \u2026", true, -1, content, null, null, 0,
                        content.length(), true, -1, null, false, false);
                AccessibilityUtils.setSpacing(extField, 0);
                CheckGroup rbFilterMode = thumbDialog.addRadioGroupFromIds(null, R.string.include, R.string.exclude);
                rbFilterMode.check(invertFilter ? R.string.exclude : R.string.include);
                thumbDialog.onPositive = new BarDialogListener(host, extField, rbFilterMode, listView, thumbDialog, (byte) 5);
                thumbDialog.show();
            } else if (i == R.id.menu_clear_cache) {
                host.showClearThumbsDialog(listView);
            } else if (i == R.id.menu_refresh_media_store) {
                FileEntry7 entry3 = listView.getIAdapter().createRoot();
                if (entry3.isLocal) {
                    // A local folder scans itself if it is a media-store root and the storage path
                    // otherwise; a storage root scans every volume of type 2 or 3; other paths
                    // scan their parent.
                    FileUrlCheck.scanMedia(!ItemUtils.isMediaStoreRoot(entry3) ? SdFileSystem.fromPath(ItemUtils.getStoragePath()) : entry3, true, true, true);
                } else if (FileUrlCheck.isStorageRoot(entry3.path)) {
                    for (CallerInfo next : (java.util.List<CallerInfo>) AppImpl.volumeRegistry.getVolumes(true)) {
                        int type = next.type;
                        if (type != 2 && type != 3) {
                            continue;
                        }
                        SdFileSystem localFileSystem = EncryptionChecker.localRoot;
                        FileUrlCheck.scanMedia(FileEntry7.create(next.path, "", localFileSystem, true), true, true, true);
                    }
                } else {
                    SdFileSystem localFileSystem = EncryptionChecker.localRoot;
                    FileUrlCheck.scanMedia(FileEntry7.create(entry3.getParentPath(), "", localFileSystem, true), true, true, true);
                }
            } else if (i == R.id.menu_enter_path) {
                java.lang.String iSelected = listView.getIAdapter().path;
                BaseDialog pathDialog = new MessageDialog(activity, LocaleHelper.getString(R.string.path), null, 0);
                activity.trackDialog(pathDialog);
                pathDialog.setPositiveButton(R.string.ok);
                pathDialog.autoDismiss = false;
                int enterPath = R.string.enter_path;
                // The path field is prefilled with the current path, selected from 0 to its
                // length.
                MiEditText pathField = pathDialog.addInput(enterPath, LocaleHelper.getString(enterPath), true, -1, iSelected, null, null, 0, iSelected.length(),
                        true, -1, null, false, false);
                AccessibilityUtils.setSpacing(pathField, 0);
                int addTo = R.string.add_to;
                StringBuilder builder = new StringBuilder();
                StringUtils.appendWithSeparator(R.string.add_to, " ", builder);
                pathDialog.addCheckBoxText(addTo, builder.append(LocaleHelper.getString(R.string.bookmarks)).toString(), false, null, 0);
                pathDialog.onPositive = new BarDialogListener(host, pathField, pathDialog, (byte) 8);
                pathDialog.show();
            } else if (i == R.id.menu_add_tab) {
                activityHost.navigatePath(iCurrentPath, false, null, true, false);
            } else if (i == R.id.menu_close_tab) {
                activity.closeTab(tabIndexOf(view));
                host.saveTabs();
            } else if (i == R.id.menu_close_other_tabs) {
                // The AtomicBoolean chooses the side: null closes all other tabs, true the left
                // ones, false the right ones.
                activity.closeTabsBefore(tabIndexOf(view), null);
                host.saveTabs();
            } else if (i == R.id.menu_close_tabs_left) {
                activity.closeTabsBefore(tabIndexOf(view), new AtomicBoolean(true));
                host.saveTabs();
            } else if (i == R.id.menu_close_tabs_right) {
                activity.closeTabsBefore(tabIndexOf(view), new AtomicBoolean(false));
                host.saveTabs();
            } else if (i == R.id.menu_move_tab_to_left) {
                int index = tabIndexOf(view);
                // The tab moves one place left or right, from the index that tabIndexOf reports.
                activity.moveTab(index, index - 1, true);
            } else if (i == R.id.menu_move_tab_to_right) {
                int index = tabIndexOf(view);
                activity.moveTab(index, index + 1, true);
            } else if (i == R.id.menu_clone_tab) {
                int index = tabIndexOf(view);
                BrowseGridView tabGridView = activity.pager.getGrid(index);
                if (tabGridView != null) {
                    // The clone opens the same path focused on that tab's first visible item.
                    FileEntry7 currentEntry = tabGridView.getIAdapter().getItem(tabGridView.getFirstVisiblePosition());
                    java.lang.String focusPath = currentEntry != null ? currentEntry.path : null;
                    java.lang.String path = tabGridView.getIAdapter().path;
                    activityHost.navigatePath(path, false, focusPath, false, false);
                }
            } else if (i == R.id.menu_tab_properties) {
                int index = tabIndexOf(view);
                BrowseGridView tabGridView = activity.pager.getGrid(index);
                if (tabGridView != null) {
                    AbstractFileSystem tabFileSystem = tabGridView.getIAdapter().getFileSystem();
                    // The tab's folder entry is built from the tab's own path, while the current
                    // grid's model is passed to postOpen or the task.
                    FileEntry7 entry = FileEntry7.create(tabGridView.getIAdapter().path, "", tabFileSystem, true);
                    if (entry.isLocal) {
                        host.postOpen(loader, entry);
                    } else {
                        TaskRunner.startWaiting(activity, true, true, new BrowseTaskRunner(host, loader, entry, (byte) 4));
                    }
                }
            } else if (i == R.id.menu_reset_defaults) {
                int index = tabIndexOf(view);
                BrowseGridView tabGridView = activity.pager.getGrid(index);
                if (tabGridView != null) {
                    TaskRunner.startWaiting(activity, true, true, new BrowseJob(host, tabGridView, (byte) 2));
                }
            } else if (i == R.id.menu_set_as_default) {
                int index = tabIndexOf(view);
                BrowseGridView tabGridView = activity.pager.getGrid(index);
                if (tabGridView != null) {
                    SettingsStore settings = AppImpl.storage;
                    java.lang.String tabPath = tabGridView.getIAdapter().path;
                    SharedPreferences.Editor editor = settings.editor;
                    // The default folder is stored in preferences and in the settings cache.
                    editor.putString("default_folder", tabPath);
                    editor.commit();
                    settings.defaultFolder = tabPath;
                    ToastUtils.showMessage(activity, R.string.done, 0, false);
                }
            } else if (i == R.id.menu_set_as_home) {
                int index = tabIndexOf(view);
                BrowseGridView tabGridView = activity.pager.getGrid(index);
                if (tabGridView != null) {
                    SettingsStore settings = AppImpl.storage;
                    java.lang.String tabPath = tabGridView.getIAdapter().path;
                    SharedPreferences.Editor editor = settings.editor;
                    // The home folder is saved the same way, and the drawer list then refreshes.
                    editor.putString("home_folder", tabPath);
                    editor.commit();
                    settings.homeFolder = tabPath;
                    host.refreshDrawerList();
                }
            } else if (i == R.id.menu_reset_tabs) {
                // Tabs are rebuilt from zipHelper's saved tabs, the selected one is loaded on
                // thread "T_ILT", and the tabs are saved.
                int selectedIndex = activity.initTabs(null, AppImpl.zipHelper.getTabs(), 0);
                new InterruptibleThread(new BrowseTask(activity, selectedIndex, null, (byte) 0), "T_ILT").start();
                host.saveTabs();
            } else if (i == R.id.menu_save_tabs) {
                ArrayList sessionButtonItems = new ArrayList<>();
                OptionDialog sessionDialog = new OptionDialog(activity, LocaleHelper.getString(R.string.save_tabs), null);
                int onExit = R.string.on_exit;
                // The save-tabs dialog offers a checkbox for on-exit and a now row, and stays open
                // on selection.
                sessionButtonItems.add(sessionDialog.createCheckItem(AppImpl.storage.isSaveTabsOnExit(), onExit));
                int now;
                sessionButtonItems.add(new ListEntry(now = R.string.now, null, LocaleHelper.getString(now)));
                sessionDialog.setItems(sessionButtonItems, new ListClickHandler(host, sessionButtonItems, sessionDialog, (byte) 2), false);
                sessionDialog.dismissOnSelect = false;
                sessionDialog.setButtonsVisible(false);
                sessionDialog.setWide(false);
                sessionDialog.show();
            } else if (i == R.id.menu_jump_to) {
                ArrayList boostWatcherList = new ArrayList<>();
                BrowseGridView activeGridView = activity.getCurrentGrid();
                BrowseGridView[] grids = activity.pager.getGrids();
                int activeIndex = 0;
                int tabIndex = 0;
                // One row per tab, keyed by the grid's view id, with activeIndex marking the
                // current tab.
                for (BrowseGridView tabGridView : grids) {
                    if (activeGridView == tabGridView) {
                        activeIndex = tabIndex;
                    }
                    java.lang.String path = ThreadUtils.formatPath(tabGridView.getIAdapter().path, true);
                    boostWatcherList.add(new ListEntry(tabGridView.getId(), null, StringUtils2.getFileName(path, false, false), path, null, 0, 0));
                    tabIndex++;
                }
                OptionDialog jumpDialog = new OptionDialog(activity, LocaleHelper.getString(R.string.jump_to), null);
                jumpDialog.setItems(boostWatcherList, new JumpListener(host, activeIndex), false);
                jumpDialog.setButtonsVisible(false);
                jumpDialog.show();
            } else if (i == R.id.menu_lock) {
                host.showLockDialog(listView, true);
            } else if (i == R.id.menu_undo_recycle) {
                // The recycle helper is created once and kept on the host.
                RecycleHelper recycleHelper = host.recycleHelper;
                if (recycleHelper == null) {
                    recycleHelper = new RecycleHelper((byte) 1);
                    host.recycleHelper = recycleHelper;
                }
                IntegrityCheckTask checkTask = new IntegrityCheckTask(host);
                TaskRunner.startWaiting(activity, true, false, new ActionTask2(recycleHelper, activity, checkTask, (byte) 9));
            } else if (i == R.id.menu_rewrite) {
                AbstractFileSystem abiPatterns = EncryptionChecker.open(listView.getIAdapter().path, null, true, true);
                if (abiPatterns instanceof ArchiveProvider) {
                    ArchiveProvider zipFileSystem = (ArchiveProvider) abiPatterns;
                    // An encrypted zip first asks for its key; this branch closes the popup itself
                    // and returns early.
                    if (abiPatterns.isEncryptedPath(zipFileSystem.archivePath)) {
                        BaseDialog encryptedDialog = new MessageDialog(activity, LocaleHelper.getString(R.string.encrypted), null, 0);
                        activity.trackDialog(encryptedDialog);
                        encryptedDialog.autoDismiss = false;
                        encryptedDialog.addLengthLimitedInput(R.string.enter_key, 129, 200, true);
                        encryptedDialog.onPositive = new BarDialogListener(host, zipFileSystem, encryptedDialog, (byte) 9);
                        encryptedDialog.negativeListener = null;
                        encryptedDialog.show();
                        activity.popup.dismiss();
                        return -1;
                    }
                }
                // Otherwise the rewrite task runs on the opened file system, which may not be an
                // archive.
                TaskRunner.startWaiting(activity, true, true, new OneTask(abiPatterns, (byte) 16));
            } else if (i == R.id.menu_auto_tasks) {
                TaskScheduler.startTaskLoad(activity, true);
            } else if (i == R.id.menu_tools) {
                ArrayList toolButtonItems = new ArrayList<>();
                OptionDialog toolPopup = new OptionDialog(activity, LocaleHelper.getString(R.string.tools), null);
                activity.trackDialog(toolPopup);
                BaseFileModel toolsLoader = listView.getIAdapter();
                java.lang.String toolsPath = toolsLoader.path;
                int duplicates;
                toolButtonItems.add(new ListEntry(duplicates = R.string.duplicates, null, LocaleHelper.getString(duplicates)));
                // On Android R and later the tools list adds an entry for the Android/data folder.
                if (DeviceInfo.atLeastR()) {
                    toolButtonItems.add(new ListEntry(R.string.files, null, "\u2026/Android/data/"));
                }
                toolPopup.setItems(toolButtonItems, new FilterHandler(host, toolButtonItems, toolsLoader, toolsPath, listView, (byte) 0), false);
                toolPopup.dismissOnSelect = true;
                toolPopup.setButtonsVisible(false);
                toolPopup.setOnDismissListener(new ItemRemover());
                toolPopup.show();
            } else if (i == R.id.menu_extract_main) {
                new InterruptibleThread(new RenameTask(host, fileSystem, iCurrentPath, (byte) 10)).start();
            } else if (i == R.id.menu_log_out) {
                activity.stopLoading(listView);
                TaskRunner.startWaiting(activity, true, false, new BrowseJob(host, listView, (byte) 1));
            } else if (i == R.id.menu_filter) {
                AppUtils.showFilterDialog(listView, activity, args -> host.openPath(listView, null));
            } else if (i == R.id.menu_select_all) {
                host.refreshTab(listView);
            } else if (i == R.id.menu_servers) {
                host.showServersMenu(listView, view, false);
            } else if (i == R.id.menu_sort) {
                host.showSortMenu(listView, view, false);
            } else if (i == R.id.menu_add) {
                host.showAddMenu(listView, view, false);
            } else if (i == R.id.menu_view_mode) {
                host.showViewMenu(listView, view, false);
            } else if (i == R.id.menu_search) {
                onSearchClicked(listView);
            } else if (i == R.id.menu_move_kept) {
                new InterruptibleThread(new DuplicateScanTask(host, iCurrentPath, (byte) 1)).start();
            } else if (i == R.id.menu_duplicates) {
                host.openRemoteView(iCurrentPath, loader);
            } else if (i == R.id.select_all) {
                // Each select command sets confirming, then either hands the work to
                // checkLargeSelection or runs the SelectAllTask and the refresh task directly when
                // that returns false.
                loader.confirming = true;
                SelectAllTask cVar = new SelectAllTask(loader, (byte) 3);
                if (!loader.checkLargeSelection(activity, cVar, clickActionListener)) {
                    cVar.test(new java.lang.Object[0]);
                    clickActionListener.test(new java.lang.Object[0]);
                }
            } else if (i == R.id.select_none) {
                loader.confirming = true;
                // Select none needs no size check and clears confirming itself.
                loader.clearSelection();
                loader.confirming = false;
                clickActionListener.test(new java.lang.Object[0]);
            } else if (i == R.id.select_inverse) {
                loader.confirming = true;
                SelectAllTask cVar2 = new SelectAllTask(loader, (byte) 2);
                if (!loader.checkLargeSelection(activity, cVar2, clickActionListener)) {
                    cVar2.test(new java.lang.Object[0]);
                    clickActionListener.test(new java.lang.Object[0]);
                }
            } else if (i == R.id.select_alternate) {
                loader.confirming = true;
                SelectAllTask cVar3 = new SelectAllTask(loader, (byte) 7);
                if (!loader.checkLargeSelection(activity, cVar3, clickActionListener)) {
                    cVar3.test(new java.lang.Object[0]);
                    clickActionListener.test(new java.lang.Object[0]);
                }
            } else if (i == R.id.select_between) {
                loader.selectBetween(activity, clickActionListener);
            } else if (i == R.id.select_same_type) {
                loader.confirming = true;
                SelectAllTask cVar4 = new SelectAllTask(loader, (byte) 8);
                if (!loader.checkLargeSelection(activity, cVar4, clickActionListener)) {
                    cVar4.test(new java.lang.Object[0]);
                    clickActionListener.test(new java.lang.Object[0]);
                }
            } else if (i == R.id.select_same_cat) {
                loader.confirming = true;
                SelectAllTask cVar5 = new SelectAllTask(loader, (byte) 0);
                if (!loader.checkLargeSelection(activity, cVar5, clickActionListener)) {
                    cVar5.test(new java.lang.Object[0]);
                    clickActionListener.test(new java.lang.Object[0]);
                }
            } else if (i == R.id.select_only_files) {
                loader.confirming = true;
                SelectAllTask cVar6 = new SelectAllTask(loader, (byte) 5);
                if (!loader.checkLargeSelection(activity, cVar6, clickActionListener)) {
                    cVar6.test(new java.lang.Object[0]);
                    clickActionListener.test(new java.lang.Object[0]);
                }
            } else if (i == R.id.select_prev) {
                loader.confirming = true;
                SelectAllTask cVar7 = new SelectAllTask(loader, (byte) 4);
                if (!loader.checkLargeSelection(activity, cVar7, clickActionListener)) {
                    cVar7.test(new java.lang.Object[0]);
                    clickActionListener.test(new java.lang.Object[0]);
                }
            } else if (i == R.id.select_next) {
                loader.confirming = true;
                SelectAllTask cVar8 = new SelectAllTask(loader, (byte) 1);
                if (!loader.checkLargeSelection(activity, cVar8, clickActionListener)) {
                    cVar8.test(new java.lang.Object[0]);
                    clickActionListener.test(new java.lang.Object[0]);
                }
            } else {
                // With z true the nine file actions are first confirmed on a background thread;
                // other ids run at once without confirmation.
                if (z) {
                    int deleteAction;
                    if (i == R.id.menu_extract) {
                        deleteAction = R.string.extract;
                    } else if (i == R.id.menu_archive) {
                        deleteAction = R.string.archive;
                    } else if (i == R.id.menu_convert) {
                        deleteAction = R.string.convert;
                    } else if (i == R.id.menu_sign) {
                        deleteAction = R.string.sign;
                    } else if (i == R.id.menu_encrypt) {
                        deleteAction = R.string.encrypt;
                    } else if (i == R.id.menu_decrypt) {
                        deleteAction = R.string.decrypt;
                    } else if (i == R.id.menu_copy) {
                        deleteAction = R.string.copy;
                    } else if (i == R.id.menu_move) {
                        deleteAction = R.string.move;
                    } else if (i == R.id.menu_delete) {
                        deleteAction = R.string.delete;
                    } else {
                        deleteAction = 0;
                    }
                    if (deleteAction > 0) {
                        // The action runs after the confirmation; the popup is left open.
                        new InterruptibleThread(new DeleteConfirmTask(this, deleteAction, i, listView)).start();
                        return 1111111;
                    }
                }
                // Ids not matched above go to performSelectionAction without confirmation.
                performSelectionAction(i, listView, false);
            }
        }
        activity.popup.dismiss();
        return -1;
    }

    /**
     * Runs a click with no anchor view and without confirmation; showMainMenu then anchors at the
     * top bar's overflow.
     */
    public final void performClick(int i) {
        onClickAction(i, null, false);
    }

    /**
     * Runs a file action on the selection of all tabs and returns the new task id for
     * task-starting actions, -1 otherwise. z true means the caller has already confirmed, and
     * keepOrig is its inverse.
     */
    public final int performSelectionAction(int action, BrowseGridView lv, boolean z) {
        java.lang.String extractWizardTitle2 = FileUrlCheck.getCategoryPath(4194304L);
        AtomicBoolean hasPickable = new AtomicBoolean(false);
        AtomicBoolean hasMagicDisk = new AtomicBoolean(false);
        LinkedHashSet entries = new LinkedHashSet<>();
        BrowseGridView[] folderArr2 = activityHost.activity.pager.getGrids();
        int lvCount = 0;
        for (BrowseGridView mlv22 : folderArr2) {
            BaseFileModel ab22 = mlv22.getIAdapter();
            LinkedHashSet selection = ab22.selected;
            // Each tab's selection is copied before it is read.
            ArrayList sel3 = new ArrayList<>(selection);
            if (sel3.size() > 0) {
                // lvCount counts the tabs that have a selection; delete, rename and move-up use it
                // to widen or label the action.
                lvCount++;
                // Tabs under the 2097152 category path or at the 4194304 path set flags that block
                // move, rename and, for the first, delete.
                if (ab22.path.startsWith(FileUrlCheck.getCategoryPath(2097152L))) {
                    hasPickable.getAndSet(true);
                }
                if (ab22.path.equals(extractWizardTitle2)) {
                    hasMagicDisk.getAndSet(true);
                }
                entries.addAll(sel3);
            }
        }
        // With nothing selected a zero-count toast is shown and -1 returned.
        if (entries.size() <= 0) {
            int xSelected = R.string.x_selected;
            java.lang.Object[] args = {LocaleHelper.formatCount(new android.graphics.Point(), false)};
            ToastUtils.showText(LocaleHelper.getStringFor(xSelected, LocaleHelper.locale, args));
            return -1;
        }
        // firstEntry is the first entry of the first tab with a selection, in LinkedHashSet order.
        FileEntry7 firstEntry = (FileEntry7) entries.iterator().next();
        java.lang.String currentPath = lv.getIAdapter().path;
        boolean isRecycle = currentPath.equalsIgnoreCase(extractWizardTitle2);
        boolean keepOrig = !z;
        // The task type codes passed to startTask match showTasksMenu's labels: 5 extract, 6
        // archive, 11 convert, 13 sign, 7 encrypt, 8 decrypt, 1 copy.
        if (action == R.id.menu_extract) {
            BrowseDrawerController host = activityHost;
            int taskId = host.startTask(entries, 5, keepOrig, false);
            host.postTaskCount(taskId);
            return taskId;
        }
        if (action == R.id.menu_archive) {
            BrowseDrawerController host = activityHost;
            int taskId = host.startTask(entries, 6, keepOrig, false);
            host.postTaskCount(taskId);
            return taskId;
        }
        if (action == R.id.menu_convert) {
            BrowseDrawerController host = activityHost;
            int taskId = host.startTask(entries, 11, keepOrig, false);
            host.postTaskCount(taskId);
            return taskId;
        }
        if (action == R.id.menu_sign) {
            BrowseDrawerController host = activityHost;
            int taskId = host.startTask(entries, 13, keepOrig, false);
            host.postTaskCount(taskId);
            return taskId;
        }
        if (action == R.id.menu_encrypt) {
            BrowseDrawerController host = activityHost;
            int taskId = host.startTask(entries, 7, keepOrig, false);
            host.postTaskCount(taskId);
            return taskId;
        }
        if (action == R.id.menu_decrypt) {
            BrowseDrawerController host = activityHost;
            int taskId = host.startTask(entries, 8, keepOrig, false);
            host.postTaskCount(taskId);
            return taskId;
        }
        if (action == R.id.menu_copy) {
            BrowseDrawerController host = activityHost;
            int taskId = host.startTask(entries, 1, keepOrig, false);
            host.postTaskCount(taskId);
            return taskId;
        }
        if (action == R.id.menu_move) {
            // Move goes through syncSelection unless one of the blocking flags is set.
            if (!hasPickable.get() && !hasMagicDisk.get()) {
                return activityHost.syncSelection(entries, keepOrig, false);
            }
            ToastUtils.showMessage(activityHost.activity, R.string.not_possible, 0, false);
            return -1;
        }
        if (action == R.id.menu_properties) {
            BrowseDrawerController host = activityHost;
            BrowseActivity activity = host.activity;
            ArrayList list = new ArrayList<>(entries);
            DocRefreshRunnable propertiesTask = new DocRefreshRunnable(activity, host, list, (byte) 0);
            // Properties are gathered on thread "T_DT" from a list copy of the entries.
            new InterruptibleThread(propertiesTask, "T_DT").start();
            return -1;
        }
        if (action != R.id.menu_merge) {
            if (action == R.id.menu_move_up_del) {
                // Move-up works on the host's collectSelection, not on the merged entries.
                LinkedHashSet positionCollection = activityHost.collectSelection();
                BrowseDrawerController host = activityHost;
                TaskRunner.startWaiting(host.activity, true, true, new BatchTransferTask(host, positionCollection, currentPath, lv, lvCount));
                return -1;
            }
            if (action == R.id.menu_copy_to) {
                activityHost.canOpen(R.string.copy, entries);
                return -1;
            }
            if (action == R.id.menu_move_to) {
                activityHost.canOpen(R.string.move, entries);
                return -1;
            }
            if (action == R.id.menu_cast) {
                BrowseDrawerController host = activityHost;
                BaseFileModel adapter = lv.getIAdapter();
                CastSession.showDialog(host.activity, firstEntry, 0L, new ApTask(host, adapter, firstEntry));
                return -1;
            }
            if (action == R.id.menu_backup) {
                BrowseDrawerController host = activityHost;
                // Backup always keeps the originals (true), whatever z is.
                host.postTaskCount(host.startTask(entries, 9, true, false));
                return -1;
            }
            if (action == R.id.menu_restore) {
                BrowseDrawerController host = activityHost;
                // In the 4194304 folder restore deletes the entries through the host; elsewhere a
                // type-10 task starts and is run.
                if (isRecycle) {
                    host.deleteFiles(entries);
                    return -1;
                }
                host.executeTask(host.startTask(entries, 10, true, false), null, null, null);
                return -1;
            }
            if (action == R.id.menu_delete) {
                if (hasPickable.get()) {
                    ToastUtils.showMessage(activityHost.activity, R.string.not_possible, 0, false);
                    return -1;
                }
                LinkedHashSet targets;
                // With several tabs selected the delete targets come from collectSelection; with
                // one they are the merged entries.
                if (lvCount > 1) {
                    targets = activityHost.collectSelection();
                } else {
                    targets = entries;
                }
                int size = targets.size();
                BrowseDrawerController host = activityHost;
                if (size <= 0) {
                    ToastUtils.showMessage(host.activity, R.string.no_item, 0, false);
                    return -1;
                }
                CryptoMath.showDeleteDialog(host.activity, targets, entries, new ResultCallback(host), lvCount, z);
                return -1;
            }
            if (action == R.id.menu_rename) {
                // Rename builds a dialog with regex and name rows, rename modes, advanced options
                // and numbering fields, unless a blocking flag is set.
                if (!hasPickable.get() && !hasMagicDisk.get()) {
                    LinkedHashSet targets;
                    if (lvCount > 1) {
                        targets = activityHost.collectSelection();
                    } else {
                        targets = entries;
                    }
                    BrowseDrawerController host = activityHost;
                    FileRenamer rename = new FileRenamer();
                    BrowseActivity activity = host.activity;
                    BrowseStateListener renameListener = new BrowseStateListener(host);
                    rename.browseActivity = activity;
                    FileEntry7 target = (FileEntry7) targets.iterator().next();
                    java.lang.String title = LocaleHelper.getString(R.string.rename);
                    MessageDialog dialog = rename.renameTask = new MessageDialog(activity, title, null, 0);
                    // The current-folder checkbox appears only when more than one tab has a
                    // selection.
                    CheckBox currentFolderBox = lvCount > 1 ? dialog.addCheckBoxResWithListener(R.string.current_folder, true, null) : null;
                    LinearLayout regexRow = rename.renameTask.createRow(124, -1);
                    BaseDialog regexDialog = rename.renameTask;
                    int regex = R.string.regex;
                    java.lang.String regexHint = LocaleHelper.getString(regex);
                    HashSet blockedChars = new HashSet<>();
                    blockedChars.add(13);
                    blockedChars.add(10);
                    MiEditText regexField = regexDialog.addInput(regex, regexHint, true, 16385, "", new InputFilter[]{new CharFilter(blockedChars, false)}, null,
                            -1, -1, false, -2, null, true, false);
                    rename.renameTask.addImageButton(1241, null, ThemeUtils.getDrawable(IconRes.icon_arrow_down, false, false), DisplayUtils.unit * 3, -2,
                            new DialogClickHandler2(rename, regexField, renameListener, activity, (byte) 6)).setContentDescription(LocaleHelper.getString(R.string.menu));
                    BaseDialog rowDialog = rename.renameTask;
                    rowDialog.currentRow = null;
                    LinearLayout nameRow = rowDialog.createRow(123, -1);
                    java.lang.String parentPath = target.getParentPath();
                    BaseDialog nameDialog = rename.renameTask;
                    int enterName = R.string.enter_name;
                    (rename.nameInput = nameDialog.addInput(enterName, LocaleHelper.getString(enterName), true, -1, "",
                            !ItemUtils.isRootPath(parentPath) && DeviceInfo.atLeastLollipop() && AppImpl.volumeRegistry.isRestrictedPath(parentPath, false) ? BaseDialog.strictNameFilters() : BaseDialog.fileNameFilters(), null,
                            -1, -1, true, -2, null, true, false)).requestFocus();
                    rename.renameTask.addImageButton(1231, null, ThemeUtils.getDrawable(IconRes.icon_arrow_down, false, false), DisplayUtils.unit * 3, -2,
                            new DialogClickHandler2(rename, entries, target, renameListener, (byte) 7));
                    rename.renameTask.currentRow = null;
                    MiEditText nameField = rename.nameInput;
                    RenameModeListener modeListener = new RenameModeListener(rename, target, nameRow, regexRow, nameField, regexField);
                    int[] modes;
                    // Directories get only name and regex; local apk files outside Encfs,
                    // GocryptFs and archives also get auto rename.
                    if (target.isDirectory) {
                        modes = new int[]{R.string.name, R.string.regex};
                    } else if (target.isLocal && "apk".equalsIgnoreCase(target.extension)) {
                        AbstractFileSystem targetFileSystem = target.getFileSystem();
                        if (!(targetFileSystem instanceof EncfsExplorer)) {
                            AbstractFileSystem targetFileSystem2 = target.getFileSystem();
                            if (!(targetFileSystem2 instanceof GocryptFsExplorer) && !target.getFileSystem().isArchive()) {
                                modes = new int[]{R.string.name, R.string.full_name, R.string.extension, R.string.regex, R.string.auto_rename};
                            } else {
                                modes = new int[]{R.string.name, R.string.full_name, R.string.extension, R.string.regex};
                            }
                        } else {
                            modes = new int[]{R.string.name, R.string.full_name, R.string.extension, R.string.regex};
                        }
                    } else {
                        modes = new int[]{R.string.name, R.string.full_name, R.string.extension, R.string.regex};
                    }
                    rename.renameState = rename.renameTask.addRadioGroup("RENAME_FILE", modeListener, false, modes);
                    BaseDialog advancedDialog = rename.renameTask;
                    int advancedSettings = R.string.advanced_settings;
                    ExpandListener expandListener = new ExpandListener();
                    Drawable arrow = ThemeUtils.getDrawable(LocaleHelper.rtl ? IconRes.icon_arrow_left : IconRes.icon_arrow_right, false, false);
                    advancedDialog.addTextWithIcon(advancedSettings, expandListener, arrow, true, DisplayUtils.unit, -1, (java.lang.Object[]) null);
                    BaseDialog containerDialog = rename.renameTask;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2, 16.0F);
                    BaseActivity dialogActivity = containerDialog.activity;
                    LinearLayout container = new LinearLayout(dialogActivity);
                    container.setOrientation(1);
                    container.setLayoutParams(params);
                    container.setId(125);
                    // The advanced container starts hidden (8) and is filled by the following add
                    // calls.
                    if (container.getVisibility() != 8) {
                        container.setVisibility(8);
                    }
                    containerDialog.addToContainer(container, null);
                    containerDialog.secondaryRow = container;
                    AtomicBoolean caseFlag = new AtomicBoolean();
                    // The upper-case and lower-case toggles share caseFlag.
                    rename.renameTask.addCheckBoxToggle(R.string.uppercase, false, new CaseListener(caseFlag, (byte) 0));
                    rename.renameTask.addCheckBoxToggle(R.string.lowercase, false, new CaseListener(caseFlag, (byte) 1));
                    rename.renameTask.addCheckBoxToggle(R.string.capitalize, false, new CapitalizeListener());
                    rename.renameTask.addInputLine(R.string.remove_chars, "");
                    rename.renameTask.createRow(129, -1);
                    java.lang.String savedFormat = AppImpl.storage.getString("increment_num_format", null);
                    // An empty saved number format falls back to " (%01d)", and numbering starts
                    // at "1".
                    java.lang.String numberFormat = StringUtils2.isEmpty(savedFormat) ? " (%01d)" : savedFormat;
                    BaseDialog formatDialog = rename.renameTask;
                    int incrementNumFormat = R.string.increment_num_format;
                    formatDialog.addInput(incrementNumFormat, LocaleHelper.getString(incrementNumFormat), true, -1, numberFormat, null, null, -1, -1,
                            false, DisplayUtils.unit * 18, null, false, false);
                    BaseDialog startDialog = rename.renameTask;
                    int startNum = R.string.start_num;
                    startDialog.addInput(startNum, LocaleHelper.getString(startNum), true, 2, "1", null, null, -1, -1, false, DisplayUtils.unit * 8, null,
                            false, false);
                    rename.renameTask.currentRow = null;
                    // Boolean.parseBoolean returns false for null, so the prefix box is unchecked
                    // until the setting is saved as "true".
                    boolean numberPrefix = Boolean.parseBoolean(AppImpl.storage.getString("increment_num_prefix", null));
                    rename.renameTask.addCheckBoxToggle(R.string.prefix, numberPrefix, null);
                    BaseDialog finalDialog = rename.renameTask;
                    finalDialog.secondaryRow = null;
                    finalDialog.onPositive = new DialogConfirmClickListener(rename, lvCount, currentFolderBox, targets, entries, activity, renameListener);
                    finalDialog.autoDismiss = false;
                    finalDialog.setWide(true);
                    finalDialog.setCanceledOnTouchOutside(true);
                    finalDialog.show();
                    return -1;
                }
                ToastUtils.showMessage(activityHost.activity, R.string.not_possible, 0, false);
                return -1;
            }
            if (action == R.id.menu_toggle_pin) {
                BrowseDrawerController host = activityHost;
                // Each entry is toggled on its own and recorded in or removed from zipHelper's
                // list 5.
                for (FileEntry7 entry : (LinkedHashSet<FileEntry7>) entries) {
                    java.lang.String entryPath = entry.path;
                    if (entry.isPinned()) {
                        entry.setPinned(false);
                        AppImpl.zipHelper.removeEntry(5, entryPath);
                        continue;
                    }
                    entry.setPinned(true);
                    AppImpl.zipHelper.insertEntry(5, entryPath, "", "", "", "");
                }
                host.refreshGrid(host.activity.getCurrentGrid(), true);
                host.resetGridSelection(false);
                return -1;
            }
            if (action == R.id.menu_toggle_hidden) {
                BrowseDrawerController host = activityHost;
                // The first entry's hidden flag decides the direction for all entries.
                boolean wasHidden = ((FileEntry7) entries.iterator().next()).hidden;
                boolean hide = !wasHidden;
                HashSet folders = new HashSet<>();
                for (FileEntry7 entry : (LinkedHashSet<FileEntry7>) entries) {
                    SettingsStore settings = AppImpl.storage;
                    int entryId = entry.id;
                    synchronized (settings) {
                        java.lang.String hiddenFiles = settings.hiddenFiles;
                        if (hiddenFiles == null) {
                            hiddenFiles = settings.preferences.getString("hidden_files", "");
                            settings.hiddenFiles = hiddenFiles;
                        }
                        if (settings.isHidden(entryId)) {
                            if (wasHidden) {
                                // The comma list is searched with a leading comma added: "12,34,"
                                // minus id 34 becomes ",12,34," then ",12," then "12,".
                                hiddenFiles = ("," + hiddenFiles).replace("," + entryId + ",", ",").substring(1);
                            }
                        } else if (!wasHidden) {
                            // Ids are appended with a trailing comma, so "12," plus 34 gives
                            // "12,34,".
                            hiddenFiles = hiddenFiles + entryId + ",";
                        }
                        settings.editor.putString("hidden_files", hiddenFiles);
                        settings.editor.commit();
                        settings.hiddenFiles = hiddenFiles;
                    }
                    // Every entry gets the new flag, and local directories are collected for
                    // HiddenRefreshTask.
                    entry.hidden = hide;
                    host.updateItemFlag(entry.path, 3, hide);
                    if (entry.isLocal && entry.isDirectory) {
                        folders.add(entry);
                    }
                }
                HiddenRefreshTask refreshTask = new HiddenRefreshTask(folders, (byte) 16);
                new InterruptibleThread(refreshTask).start();
                host.resetGridSelection(false);
                return -1;
            }
            if (action == R.id.menu_install) {
                BrowseDrawerController host = activityHost;
                ResultListener2 installCallback = new InstallCallback(lv, true);
                TaskCallback refreshCallback = new TaskCallback(host, lv, (byte) 2);
                // Install and uninstall run on their own thread with a refresh callback, and the
                // selection is reset right away.
                Runnable runnable = () -> ThreadUtils.install(entries, true, installCallback, refreshCallback);
                new InterruptibleThread(runnable).start();
                host.resetGridSelection(false);
                return -1;
            }
            if (action == R.id.menu_uninstall) {
                BrowseDrawerController host = activityHost;
                ResultListener2 installCallback = new InstallCallback(lv, false);
                TaskCallback refreshCallback = new TaskCallback(host, lv, (byte) 2);
                Runnable runnable = () -> ThreadUtils.install(entries, false, installCallback, refreshCallback);
                new InterruptibleThread(runnable).start();
                host.resetGridSelection(false);
                return -1;
            }
            if (action == R.id.menu_share) {
                activityHost.shareFiles(entries, currentPath);
                return -1;
            }
            if (action == R.id.menu_unshare) {
                activityHost.resetGridSelection(false);
                BrowseDrawerController host = activityHost;
                int publicLink = R.string.public_link;
                if (publicLink >= 1000) {
                    publicLink = AppUtils4.parseIntOr(0, LocaleHelper.getResourceName(publicLink));
                }
                host.saveOrCopy(entries, publicLink, true, null, false, false, false);
                return -1;
            }
            if (action == R.id.menu_send_to) {
                BrowseDrawerController host = activityHost;
                BrowseActivity activity = host.activity;
                TaskCallback sendCallback = new TaskCallback(host, lv, (byte) 21);
                // The FTP port is read before the dialog text is built from it.
                ServerWidgetHelper.ftpState.port = ConfigServerActivity.getPort(0);
                StringBuilder builder = new StringBuilder();
                StringUtils.appendWithSeparator(R.string.send_to, " ", builder);
                java.lang.String title = builder.append(LocaleHelper.getString(R.string.ftp_server)).toString();
                StringBuilder messageBuilder = new StringBuilder();
                java.lang.String message = StringUtils.appendWithSeparator(R.string.check_ftp_server, "\n", messageBuilder).toString();
                Class[] services = {DnsScanner.class};
                java.lang.Object[] args = new java.lang.Object[0];
                ScannerDialog serverDialog = new ScannerDialog(activity, title, message, services, true, null, args);
                StringBuilder portBuilder = new StringBuilder();
                StringUtils.appendWithSeparator(R.string.port, ": ", portBuilder);
                serverDialog.setMessage(portBuilder.append(ServerWidgetHelper.ftpState.port).append("  \n").toString());
                serverDialog.findViewById(R.id.items_holder).setVisibility(0);
                serverDialog.addSeparator();
                int archive = R.string.archive;
                CheckBox archiveBox = serverDialog.addCheckBox(archive, LocaleHelper.getString(archive), false, true, null, DisplayUtils.unit, -2);
                int settings = R.string.settings;
                serverDialog.createTextView(settings, LocaleHelper.getString(settings), 1001, new SettingsClickListener(activity, serverDialog), null, null, DisplayUtils.unit * 2, 0, 0, 16, -2);
                serverDialog.currentRow = null;
                // The send runs from SendConfirmListener with the archive checkbox, entries and
                // callback; the dialog stays open on OK.
                serverDialog.listener = new SendConfirmListener(serverDialog, archiveBox, entries, activity, sendCallback);
                serverDialog.setWide(false);
                serverDialog.setCanceledOnTouchOutside(true);
                serverDialog.dismissOnOk = false;
                serverDialog.show();
                return -1;
            }
            if (action == R.id.menu_add_to) {
                BrowseDrawerController host = activityHost;
                ThreadUtils.addTo(host.activity, currentPath, entries, host);
                return -1;
            }
            if (action == R.id.menu_edit) {
                BrowseDrawerController host = activityHost;
                // Categories 131072 and 16384 go to ExternalEditTask. A key store asks its password and
                // opens in the key store viewer; other editable extensions open the text editor.
                // Anything else falls through with no action.
                long category = firstEntry.category;
                if (category == 131072L) {
                    android.net.Uri uri = IoUtils.toUri(firstEntry.path);
                    android.net.Uri contentUri = FileProvider.buildUri(firstEntry);
                    ExternalEditTask editTask = new ExternalEditTask(host, firstEntry, uri, contentUri, (byte) 0);
                    new InterruptibleThread(editTask).start();
                    return -1;
                }
                if (category == 16384L) {
                    android.net.Uri uri = IoUtils.toUri(firstEntry.path);
                    android.net.Uri contentUri = FileProvider.buildUri(firstEntry);
                    ExternalEditTask editTask = new ExternalEditTask(host, firstEntry, uri, contentUri, (byte) 1);
                    new InterruptibleThread(editTask).start();
                    return -1;
                }
                // Key stores are detected by the name lookup or by extension ks or keystore in any
                // case; for example "MY.KS" matches.
                if (ImageCrypto.resolveKeyStoreType(firstEntry.getName(), null) != null || ",ks,keystore,".contains("," + firstEntry.extension.toLowerCase(Locale.ROOT) + ",")) {
                    KeystoreHelper.showPasswordDialog(host.activity, firstEntry);
                    return -1;
                }
                // Other viewable extensions open in an editor through IntentHelper.openEntry; the
                // rest fall through to -1.
                if (MimeTypes.isViewable(firstEntry.extension)) {
                    IntentHelper.openEntry(host.activity, false, null, firstEntry, false, false, false, false, false, false, null, 0);
                    return -1;
                }
            } else {
                if (action == R.id.menu_edit_tag) {
                    BrowseActivity activity = activityHost.activity;
                    // After the tag editor finishes the current folder is opened again.
                    FinishCallback tagCallback = () -> activityHost.openPath(lv, null);
                    Runnable metadataTask = () -> new MediaMetadataHelper().openMedia(activity, true, entries, tagCallback);
                    activity.runOnUiThread(metadataTask);
                    return -1;
                }
                if (action == R.id.menu_mail_to) {
                    BrowseActivity activity = activityHost.activity;
                    TaskRunner.startWaiting(activity, true, true, new TaskDispatcher2(entries, activity, (byte) 7));
                    return -1;
                }
                if (action == R.id.menu_open_terminal) {
                    BrowseActivity activity = activityHost.activity;
                    java.lang.String entryPath = firstEntry.path;
                    ActionCommand terminalTask = new ActionCommand("com.termux", false, "cd '" + entryPath.replace("'", "'\\''") + "'");
                    new InterruptibleThread(terminalTask).start();
                    return -1;
                }
                if (action == R.id.menu_set_app_icon) {
                    BrowseDrawerController host = activityHost;
                    BrowseActivity activity = host.activity;
                    host.resetGridSelection(false);
                    TaskRunner.startWaiting(activity, true, true, new ActionTask2(activity, host, firstEntry, (byte) 3));
                    return -1;
                }
                if (action == R.id.menu_copy_paths) {
                    BrowseDrawerController host = activityHost;
                    BrowseActivity activity = host.activity;
                    TaskRunner.startWaiting(activity, true, true, new ActionTask2(entries, activity, host, (byte) 4));
                    return -1;
                }
                if (action == R.id.menu_share_local_link) {
                    activityHost.resetGridSelection(false);
                    try {
                        ThreadUtils.shareLocalLink(entries, currentPath);
                        return -1;
                    } catch (Throwable e) {
                        AppLogger.error("ButtonsManager", "onShareLocalLink", StringUtils2.getStackTrace(e));
                        return -1;
                    }
                }
                if (action == R.id.menu_metadata) {
                    BrowseActivity activity = activityHost.activity;
                    FinishCallback tagCallback = () -> activityHost.openPath(lv, null);
                    Runnable metadataTask = () -> new MediaMetadataHelper().openMedia(activity, false, entries, tagCallback);
                    activity.runOnUiThread(metadataTask);
                    return -1;
                }
                if (action == R.id.menu_auto_tag) {
                    BrowseDrawerController host = activityHost;
                    ErrorReporter2 tagPattern = new ErrorReporter2((byte) 2);
                    BaseActivity activity = host.activity;
                    LinkedHashSet targets = entries;
                    TaskCallback refreshCallback = new TaskCallback(host, lv, (byte) 0);
                    Addon tagProvider = Addons.tagger;
                    if (!tagProvider.checkInstalled(null)) {
                        tagProvider.promptUpdate();
                        return -1;
                    }
                    if (!NetworkUtils.isConnected(AppContext.context)) {
                        ToastUtils.showTextRes(R.string.check_connection);
                        return -1;
                    }
                    // The auto-tag dialog shows only when the activity is null or not paused, with
                    // a built-in format used when the saved one is empty.
                    if (activity == null || !activity.paused) {
                        java.lang.String tagFormat = AppImpl.storage.getString("auto_rename_tag", "%album %artist %track %title");
                        if (StringUtils2.isEmpty(tagFormat)) {
                            tagFormat = "%album %artist %track %title";
                        }
                        java.lang.String title = LocaleHelper.getString(R.string.auto_tag);
                        MessageDialog tagDialog = new MessageDialog(activity, title, null, 0);
                        tagDialog.addInput(R.string.filename, "%album %artist %track %title", true, 16385, tagFormat, null, null, 0, tagFormat.length(),
                                true, -1, null, true, false);
                        tagDialog.onPositive = new AutoTagListener(tagPattern, refreshCallback, activity, targets, (byte) 0);
                        tagDialog.setOnCancelListener(new NoOpCancelListener());
                        tagDialog.setPositiveButton(R.string.go);
                        tagDialog.setNegativeButton(R.string.cancel);
                        tagDialog.setWide(true);
                        tagDialog.show();
                        return -1;
                    }
                } else {
                    if (action == R.id.menu_execute_script) {
                        ThreadUtils.executeScript(false, firstEntry.getName(), firstEntry.path);
                        return -1;
                    }
                    if (action == R.id.menu_set_as) {
                        BrowseDrawerController host = activityHost;
                        BrowseActivity activity = host.activity;
                        // The category is computed again from the extension: 16384 opens the image
                        // viewer and 32768 offers ringtone, notification and alarm.
                        long category = FileUrlCheck.getFileType(firstEntry.extension);
                        if (category == 16384L) {
                            ImageViewerActivity.open(activity, firstEntry, args -> { ToastUtils.show(R.string.done); return true; });
                            return -1;
                        }
                        if (category == 32768L) {
                            java.lang.String[] options = {LocaleHelper.getString(R.string.ringtone), LocaleHelper.getString(R.string.notification),
                                    LocaleHelper.getString(R.string.alarm)};
                            java.lang.String title = LocaleHelper.getString(R.string.set_as);
                            OptionDialog setAsDialog = new OptionDialog(activity, title, null);
                            setAsDialog.setStringItems(options, new ItemClickListener(host, firstEntry, (byte) 3));
                            setAsDialog.setButtonsVisible(false);
                            setAsDialog.show();
                            return -1;
                        }
                    } else {
                        if (action == R.id.menu_open) {
                            BrowseDrawerController host = activityHost;
                            // entries is never empty here, because an empty selection returned
                            // earlier, so the first argument is false.
                            host.openContent(entries.size() <= 0, entries, firstEntry, false, 0);
                            host.resetGridSelection(false);
                            return -1;
                        }
                        if (action == R.id.menu_open_with) {
                            BrowseDrawerController host = activityHost;
                            host.openContent(entries.size() <= 0, entries, firstEntry, true, 0);
                            host.resetGridSelection(false);
                            return -1;
                        }
                        if (action == R.id.menu_open_in_new_tab) {
                            activityHost.resetGridSelection(false);
                            // A new tab opens at the entry's open path.
                            activityHost.navigatePath(firstEntry.getOpenPath(), false, null, false, false);
                            return -1;
                        }
                        if (action == R.id.menu_go_to_location) {
                            activityHost.resetGridSelection(false);
                            // Goes to the parent folder with the entry itself focused.
                            activityHost.navigatePath(firstEntry.getParentPath(), false, firstEntry.path, false, false);
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Opens the first pending task on the current grid after dropping its timed message; returns
     * false when none is pending.
     */
    public final boolean runFirstTask() {
        BrowseDrawerController host = activityHost;
        BrowseGridView listView = host.activity.getCurrentGrid();
        ActionNames manager = AppImpl.cacheManager;
        java.util.List pendingTasks;
        if (manager != null) {
            pendingTasks = (java.util.List) ((Registry) manager.registry).pending;
        } else {
            pendingTasks = new ArrayList<>();
        }
        if (pendingTasks.size() != 0) {
            ArchiveJob task = (ArchiveJob) pendingTasks.get(0);
            if (task != null) {
                int taskId = task.id;
                messageHandler.removeMessages(taskId);
                host.runTaskOn(taskId, listView);
                return true;
            }
        }
        return false;
    }

    /**
     * Debounces filtering of the current grid: unless z forces it, an unchanged filter returns at
     * once. Otherwise a running filter thread is interrupted, the clear button updated, and the
     * shared FilterRunnable posted 100 ms later with the new text, grid and mode.
     */
    public final void runSearch2(java.lang.String str, int i, boolean z) {
        BrowseGridView listView = activityHost.activity.getCurrentGrid();
        BaseFileModel loader = listView.getIAdapter();
        java.lang.String currentFilter = loader.getFilter();
        if (currentFilter == null) {
            currentFilter = "";
        }
        if (str == null) {
            str = "";
        }
        if (!z && str.equals(currentFilter)) {
            return;
        }
        InterruptibleThread worker = this.filterWorker;
        if (worker != null && !worker.isInterrupted()) {
            this.filterWorker.interrupt();
        }
        loader.resetCancel();
        updateClearButton(clearButton, str);
        listView.setRefreshingState(true);
        Handler handler = this.filterHandler;
        FilterRunnable runnable = this.filterRunnable;
        // Removing the pending runnable before overwriting its fields means only the last
        // keystroke's filter runs.
        handler.removeCallbacks(runnable);
        runnable.filter = str;
        runnable.grid = listView;
        runnable.mode = i;
        handler.postDelayed(runnable, 100L);
    }

    /**
     * Returns null while animationsEnabled is false, and otherwise one cached animation loaded
     * with an AnimationCallback.
     */
    public final Animation createButtonAnimation() {
        if (!animationsEnabled) {
            return null;
        }
        if (buttonAnim == null) {
            (buttonAnim = (Animation) ThemeUtils.loadAnimation(true, ViewIds.buttons)).setAnimationListener(new AnimationCallback(this, (byte) 0));
        }
        return buttonAnim;
    }

    /**
     * A tab index stored under R.id.selected_tab is parsed from its text; views without it use the
     * focused page.
     */
    public final int tabIndexOf(android.view.View view) {
        java.lang.Object tag = view.getTag(R.id.selected_tab);
        if (tag != null) {
            return Integer.parseInt("" + tag);
        }
        return activityHost.activity.pager.getFocusedPage();
    }

    /**
     * Decides how many action_bar items become buttons. With the bottom bar it is 5, or 6 when the
     * overflow moves to the top; otherwise it is the number of buttons that fit beside the path
     * label, minus two, clamped to 2..6.
     */
    public final int getVisibleActionCount() {
        if (!activityHost.activity.topBarOnly && AppImpl.storage.isBottomBar()) {
            if (AppImpl.storage.reverseButtons()) {
                return 6;
            }
            return 5;
        }
        int screenWidth = DisplayUtils.getScreenSize().x;
        int sidePadding = DisplayUtils.sidePadding;
        int menuWidth = ((android.view.View) this.pathView.getParent()).getPaddingLeft() + sidePadding;
        // For example a 1080 px screen, 40 px of paddings and 144 px buttons give 1040 / 144 = 7,
        // minus 2 is 5 buttons.
        return Math.min(6,
                Math.max(2, (screenWidth - (((android.view.View) this.pathView.getParent()).getPaddingRight() + menuWidth)) / DisplayUtils.buttonSize - 2));
    }

    /**
     * While searching it hides the keyboard, resets every tab's cancel state, marks tabs that
     * still have a filter as refreshing, and runs GridTask on its own thread.
     */
    public final void runSearch(BrowseGridView listView) {
        if (!searching) {
            return;
        }
        clearFilterHighlight();
        for (BrowseGridView folder : activityHost.activity.pager.getGrids()) {
            folder.getIAdapter().resetCancel();
            // Loading is shown only on tabs whose getFilter still returns text after resetCancel.
            if (!StringUtils2.isEmpty(folder.getIAdapter().getFilter())) {
                folder.setRefreshingState(true);
            }
        }
        new InterruptibleThread(new GridTask(this, listView, (byte) 0)).start();
    }

    public final void clearFilterHighlight() {
        // Hides the keyboard from the search box; the method does no highlighting.
        StorageUtils.hideKeyboard(activityHost.activity, findBox, false);
    }

    public final void styleCountView(MiSpinner button) {
        (countView = (TextView) button.findViewById(R.id.nav_count)).setTextColor(ThemeUtils.getColor("TEXT_BAR_MAIN_SECONDARY", "#ffffff"));
        countView.setTypeface(ThemeUtils.secondaryTypeface);
        // Size unit 0 is TypedValue.COMPLEX_UNIT_PX, so smallTextSize is taken in pixels.
        countView.setTextSize(0, DisplayUtils.smallTextSize);
    }

    public final void stylePathView(MiSpinner button) {
        (pathView = (TextView) button.findViewById(R.id.nav_path)).setTypeface(ThemeUtils.primaryTypeface);
        // Truncated paths are ellipsized at the end.
        if (AppImpl.storage.truncatePath()) {
            ViewUtils.setEllipsize(pathView, TextUtils.TruncateAt.END);
        }
        pathView.setTextColor(ThemeUtils.getColor("TEXT_BAR_MAIN_PRIMARY", "#ffffff"));
        pathView.setTextSize(0, DisplayUtils.textSize);
        pathView.setCompoundDrawablePadding(DisplayUtils.drawablePadding);
    }

    public final boolean isMainBar() {
        return mainBar;
    }

    /**
     * Drops every pending debounced post and auto-open message and stops a running filter thread,
     * for when the browse screen goes away.
     */
    public final void release() {
        sumHandler.removeCallbacksAndMessages(null);
        refreshHandler.removeCallbacksAndMessages(null);
        syncHandler.removeCallbacksAndMessages(null);
        filterHandler.removeCallbacksAndMessages(null);
        messageHandler.removeCallbacksAndMessages(null);
        if (filterWorker != null) {
            filterWorker.interrupt();
        }
    }
}

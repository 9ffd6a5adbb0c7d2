package libs;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.beta.R;
import com.fenbemex.providers.FileProvider;
import com.fenbemex.widgets.MiCombo;
import com.fenbemex.widgets.MiDraggableListView;
import com.fenbemex.widgets.MiDrawer;
import com.fenbemex.widgets.MiEditText;
import com.fenbemex.widgets.MiImageView;
import com.fenbemex.widgets.MiListView;
import com.fenbemex.widgets.MiPager;
import com.fenbemex.widgets.MiSpinner;
import com.fenbemex.widgets.MiTabBar;
import com.fenbemex.widgets.MiToggleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public final class BrowseDrawerController {
    public boolean exitPrimed;
    public boolean historyChanged;
    public RecycleHelper taskQueue;
    public Handler delayHandler;
    public TaskDispatcher partRunnable;
    public WorkerThread pendingTaskA;
    public WorkerThread pendingTaskB;
    public InterruptibleThread logThread;
    public RecycleHelper recycleHelper;
    public final Handler uiHandler = AppContext.mainHandler();
    public final LayoutRunnable menuListener = new LayoutRunnable(this, (byte) 2);
    public final Handler postHandler = AppContext.mainHandler();
    public final LogCallbackAdapter dataListener = new LogCallbackAdapter(this);
    public final BrowseActivity activity;
    public final BoundedLinkedSet bookmarkEntries;
    public final TreeMap tabStates;
    public final ActionBarController navigator;
    public final MiDrawer drawer;
    public final MiDraggableListView drawerList;

    public BrowseDrawerController(BrowseActivity browseActivity) {
        activity = browseActivity;
        bookmarkEntries = new BoundedLinkedSet();
        if (AppImpl.storage.hasRecent()) {
            UriDatabase dbFlags = AppImpl.zipHelper;
            Set entries = new LinkedHashSet<>();
            synchronized (dbFlags.pid8Entries) {
                for (FileEntry9 entry : (Collection<FileEntry9>) dbFlags.pid8Entries.values()) {
                    if (entry != null) {
                        String path = entry.source.toString();
                        boolean notFile = !entry.hasScheme("file");
                        entries.add(new NamedFlag(path, notFile));
                    }
                }
            }
            bookmarkEntries.addAll(entries);
        }
        tabStates = new TreeMap<>();
        Object imageSet = FileStateTracker.imageSet;
        navigator = new ActionBarController(this);
        drawer = (MiDrawer) browseActivity.findViewById(R.id.content1);
        this.drawerList = (MiDraggableListView) drawer.findViewById(R.id.drawer_list);
        drawer.setPager(browseActivity.getPager());
        MiDraggableListView listView = this.drawerList;
        listView.inLayout = true;
        listView.getLayoutParams().width = Dimens.getCellWidth();
        drawer.updateMainPageOffset();
        drawer.attachBar();
        View drawerLeft = (ViewGroup) drawer.findViewById(R.id.drawer_left);
        drawerLeft.setFocusable(false);
        this.drawerList.initDrag();
        drawer.setDrawerListener(new BrowseStateListener(this));
        ViewUtils.applyTint(this.drawerList, ThemeUtils.getDrawable(IconRes.bg_popup, false, false));
        if (AppImpl.storage.getDrawerMode() == 0) {
            setupSwipeDrawer(drawerLeft);
        } else {
            setupSimpleDrawer(drawerLeft);
        }
        MiListView list = this.drawerList;
        list.inLayout = false;
        list.requestLayout();
        AppContext.mainHandler().postDelayed(new ActionRunnable5(this, (byte) 5), 350L);
    }

    public static void setServerLabel(ListEntry server) {
        int itemId = server.itemId;
        int serverDlna = R.id.server_dlna;
        String label = "";
        if (itemId == serverDlna) {
            String title;
            if (ServerWidgetHelper.isDlnaRunning()) {
                int stopX = R.string.stop_x;
                Object[] args = {ResourceStrings.get(R.string.dlna_server)};
                title = ResourceStrings.format(stopX, ResourceStrings.locale, args);
            } else {
                int startX = R.string.start_x;
                Object[] args = {ResourceStrings.get(R.string.dlna_server)};
                title = ResourceStrings.format(startX, ResourceStrings.locale, args);
            }
            server.title = title;
            if (ServerWidgetHelper.isDlnaRunning()) {
                label = ServerWidgetHelper.dlnaName;
            }
        } else if (itemId == R.id.server_ftp) {
            String title;
            if (ServerWidgetHelper.isFtpRunning()) {
                int stopX = R.string.stop_x;
                Object[] args = {ResourceStrings.get(R.string.ftp_server)};
                title = ResourceStrings.format(stopX, ResourceStrings.locale, args);
            } else {
                int startX = R.string.start_x;
                Object[] args = {ResourceStrings.get(R.string.ftp_server)};
                title = ResourceStrings.format(startX, ResourceStrings.locale, args);
            }
            server.title = title;
            if (ServerWidgetHelper.isFtpRunning()) {
                label = ServerWidgetHelper.ftpName;
            }
        } else if (itemId == R.id.server_sftp) {
            String title;
            if (SftpServerWidget.isReady()) {
                int stopX = R.string.stop_x;
                Object[] args = {ResourceStrings.get(R.string.sftp_server).replace("/SSH", "")};
                title = ResourceStrings.format(stopX, ResourceStrings.locale, args);
            } else {
                int startX = R.string.start_x;
                Object[] args = {ResourceStrings.get(R.string.sftp_server).replace("/SSH", "")};
                title = ResourceStrings.format(startX, ResourceStrings.locale, args);
            }
            server.title = title;
            if (SftpServerWidget.isReady()) {
                label = SftpServerWidget.cachedPath;
            }
        } else if (itemId == R.id.server_http) {
            String title;
            if (HttpServerWidget.isRunning()) {
                int stopX = R.string.stop_x;
                Object[] args = {ResourceStrings.get(R.string.http_server)};
                title = ResourceStrings.format(stopX, ResourceStrings.locale, args);
            } else {
                int startX = R.string.start_x;
                Object[] args = {ResourceStrings.get(R.string.http_server)};
                title = ResourceStrings.format(startX, ResourceStrings.locale, args);
            }
            server.title = title;
            if (HttpServerWidget.isRunning()) {
                label = HttpServerWidget.httpName;
            }
        } else if (itemId == R.id.server_smb) {
            String title;
            if (ServerWidgetHelper.isSmbRunning()) {
                int stopX = R.string.stop_x;
                Object[] args = {ResourceStrings.get(R.string.smb_server)};
                title = ResourceStrings.format(stopX, ResourceStrings.locale, args);
            } else {
                int startX = R.string.start_x;
                Object[] args = {ResourceStrings.get(R.string.smb_server)};
                title = ResourceStrings.format(startX, ResourceStrings.locale, args);
            }
            server.title = title;
            if (ServerWidgetHelper.isSmbRunning()) {
                label = ServerWidgetHelper.smbName;
            }
        }
        server.subtitle = label;
    }

    public static void applyItemStyle(MenuItemAdapter adapter) {
        boolean large = AppImpl.storage.getDrawerOptions()[0];
        adapter.checkable = true;
        int size = Dimens.size10 * 3;
        adapter.iconSize = large ? size + Dimens.size3 : size;
        adapter.iconPadding = large ? Dimens.size5 + Dimens.sizeTiny : Dimens.size5;
        adapter.hasSubtitle = true;
        adapter.defaultIcon = ThemeUtils.getCheckBackground();
    }

    public static AlertDialogBuilder createRowView(Activity activity, MessageDialog dialog, boolean withFingerprint,
            boolean indent) {
        AlertDialogBuilder pane = new AlertDialogBuilder(activity);
        dialog.startRow();
        int height = Dimens.size10 * 20;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, height, 17.0F);
        int noMargin = 0;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        params.bottomMargin = 0;
        dialog.addToContainer(pane, params);
        if (FeatureFlags2.supportsFingerprint() && withFingerprint) {
            int buttonSize = Dimens.size10 * 6;
            View button = dialog.addImageButton(69742, ThemeUtils.getDrawable(IconRes.fingerprint, false, false),
                    ThemeUtils.resultColor, buttonSize, buttonSize, new ClickHandler3(pane, (byte) 3));
            button.setPadding(Dimens.size5, 0, 0, 0);
            ((LinearLayout.LayoutParams) button.getLayoutParams()).topMargin = buttonSize;
            ((LinearLayout.LayoutParams) button.getLayoutParams()).leftMargin = indent ? Dimens.size10 * 10 : noMargin;
        }
        dialog.currentRow = null;
        return pane;
    }

    public final void layoutGridView(BrowseGridView holder, Rect padding, KeyTypeInfo style, boolean animate,
            InterruptibleThread worker) {
        if (worker == null || !ThreadUtils.isCancelled(worker)) {
            BrowseActivity browseActivity = activity;
            holder.setPadding(padding.left, padding.top, padding.right, padding.bottom);
            if (worker == null || !ThreadUtils.isCancelled(worker)) {
                int cellWidth = style.count;
                if (cellWidth <= 0) {
                    int type = style.type;
                    if (type != 4) {
                        if (type != 8) {
                            if (type == 16 || type == 32) {
                                int minWidth = Dimens.size10 * 8;
                                Point screen = Dimens.cachedMinMax;
                                if (screen == null) {
                                    Point real = Dimens.getRealScreenSize();
                                    screen = new Point(Math.min(real.x, real.y), Math.max(real.x, real.y));
                                    Dimens.cachedMinMax = screen;
                                }
                                int width = screen.x - holder.getPaddingLeft() - holder.getPaddingRight();
                                cellWidth = Math.max(minWidth,
                                        (MiPager.isDualPanel() ? (width - MiPager.dividerWidth) / 2 : width) / 4);
                            } else if (type == 64) {
                                cellWidth = holder.getPageGridWidth();
                            } else if (type != 128) {
                                cellWidth = Dimens.minGridWidth;
                            } else {
                                cellWidth = holder.getPageGridWidth() / 2;
                            }
                        } else {
                            cellWidth = holder.getPageGridWidth() / 2;
                        }
                    } else {
                        cellWidth = holder.getPageGridWidth();
                    }
                }
                int pageGridWidth = holder.getPageGridWidth();
                style.bits = Math.max(1, pageGridWidth / cellWidth);
                if (AppImpl.storage.getGridColumns() > 0 && style.isMid()) {
                    style.bits = Math.min(pageGridWidth / Dimens.minGridWidth, AppImpl.storage.getGridColumns());
                }
                SettingsStore settings = AppImpl.storage;
                Integer fontSize = settings.gridFontSize;
                if (fontSize == null) {
                    fontSize = settings.prefs.getInt("grid_font_size", 0);
                    settings.gridFontSize = fontSize;
                }
                if (fontSize.intValue() > 0) {
                    SettingsStore settings1 = AppImpl.storage;
                    Integer fontSize1 = settings1.gridFontSize;
                    if (fontSize1 == null) {
                        fontSize1 = settings1.prefs.getInt("grid_font_size", 0);
                        settings1.gridFontSize = fontSize1;
                    }
                    style.depth = fontSize1;
                }
                style.count = (int) ((float) pageGridWidth / style.bits);
                holder.updateStyle(style, animate);
            }
        }
    }

    public final void openPath(BrowseGridView holder, String filePath) {
        BaseFileModel adapter = holder.getIAdapter();
        AppImpl.mediaIndex.reset();
        // Another folder (a crumb, the tab bar's up, home) opens as a tap on it opens it.
        if (!StringUtils.isEmpty(filePath) && !filePath.equals(adapter.path)) {
            navigateTo(holder, filePath, null, true, null);
            return;
        }
        // The open folder is listed again and comes back where it is now
        // (FileListLoader.applyScrollPosition), as BrowseActivity.refreshGrid keeps it.
        Point first = holder.getFirstOffsetAndPosition();
        holder.scrollPosition = first.x;
        holder.scrollOffset = first.y;
        removeCachedTab(adapter.path);
        navigateTo(holder, adapter.path, adapter.pendingPath, false, filePath);
    }

    public final void applySort(BrowseGridView holder, QueryRequest filter, boolean foldersFirst, boolean filesFirst,
            boolean dotFilesFirst, boolean sections, boolean byParents, boolean byAlbums, boolean recursive,
            boolean alphanumeric) {
        AppImpl.mediaIndex.reset();
        ((ThumbnailLoader) AppImpl.secondaryReporter.loader).paused.set(true);
        filter.foldersFirst = foldersFirst;
        filter.filesFirst = filesFirst;
        filter.dotFilesFirst = dotFilesFirst;
        filter.sections = sections;
        filter.groupParents = byParents;
        filter.groupAlbums = byAlbums;
        filter.recursive = recursive;
        filter.alphanumeric = alphanumeric;
        String path = holder.getIAdapter() != null ? holder.getIAdapter().path : "";
        if (!StringUtils.isEmpty(path)) {
            AppImpl.zipHelper.removeEntry(2, path);
            AppImpl.zipHelper.insertEntry(2, path, "", "", "",
                    "sort=" + filter.sortMode + "\nsort_folders_first=" + filter.foldersFirst
                    + "\nsort_dot_files_first=" + filter.dotFilesFirst + "\nsort_alphanumeric=" + filter.alphanumeric
                    + "\nsort_sections=" + filter.sections + "\nsort_group_parents=" + filter.groupParents
                    + "\nsort_recursive=" + filter.recursive + "\nsort_files_first=" + filter.filesFirst);
        }
        ((ThumbnailLoader) AppImpl.secondaryReporter.loader).paused.set(false);
        BaseFileModel adapter = holder.getIAdapter();
        layoutAdapter(holder, true, null);
        RenameTask task = new RenameTask(this, adapter, filter, (byte) 9);
        uiHandler.post(task);
    }

    public final void layoutAdapter(BrowseGridView holder, boolean animate, InterruptibleThread worker) {
        BaseFileModel adapter = holder.getIAdapter();
        if (adapter != null) {
            String path = adapter.path;
            long id = adapter.filterFlags;
            KeyTypeInfo style = (KeyTypeInfo) AppImpl.zipHelper.lookup(id, path, 1);
            ActionBarController controller = navigator;
            boolean mainBar = controller.isMainBar();
            BrowseActivity browseActivity = activity;
            Rect gridPadding = browseActivity.computePadding(holder, mainBar);
            Rect padding = new Rect();
            if (style.isWide()) {
                ThemeUtils.getGridItemPressed().getPadding(padding);
                padding.right = padding.left += padding.right;
            }
            padding.top = gridPadding.top;
            padding.bottom = gridPadding.bottom;
            int depth = style.depth;
            style.depth = depth <= 0 ? Dimens.primaryTextSize : depth;
            if (worker != null) {
                holder.post(new GridLayoutTask(this, holder, padding, style, animate, worker));
                return;
            }
            layoutGridView(holder, padding, style, animate, null);
            if (holder.getId() == browseActivity.getCurrentGrid().getId()) {
                controller.updateViewIcon(holder.getIAdapter().getStyle().type);
                controller.updateSortIcon(holder.getIAdapter().getQuery());
            }
        }
    }

    public final void sortBy(BrowseGridView holder, int sortMode, QueryRequest filter) {
        applySort(holder, new QueryRequest(sortMode), filter.foldersFirst, filter.filesFirst, filter.dotFilesFirst,
                filter.sections, filter.groupParents, filter.groupAlbums, filter.recursive, filter.alphanumeric);
    }

    public final void postRefresh(boolean force, int count) {
        navigator.updateOverflow(force, count);
    }

    public final void prepareDrawer(BrowseGridView holder) {
        navigator.scheduleAdapterUpdate(holder, true);
    }

    public final void releaseNavigator() {
        navigator.release();
    }

    public final void showBookmarkMenu(View view) {
        int bookmarkMenu = R.menu.bookmark_menu;
        BaseActivity baseActivity = activity;
        ArrayList list = PathUtils.loadMenuItems(baseActivity, bookmarkMenu);
        int size = list.size();
        int index = 0;
        while (index < size) {
            Object item = list.get(index);
            index++;
            ListEntry entry = (ListEntry) item;
            if (entry.itemId == R.id.menu_options) {
                entry.title = StringUtils.appendLabel(entry, new StringBuilder(), "\u2026");
                entry.flag = true;
            }
        }
        baseActivity.popup.setAdapter(new MenuItemAdapter(baseActivity, list, Dimens2.popup_item_height, 0));
        baseActivity.popup.setItemClickListener(new BookmarkMenuListener(this, list, (byte) 2));
        showMenuAt(view == null ? drawer.findViewById(R.id.drawer_left).findViewById(R.id.drawer_add) : view);
    }

    public final void selectTab(int index, String filePath) {
        exitPrimed = false;
        BrowseActivity browseActivity = activity;
        MiTabBar tabBar = browseActivity.tabBar;
        if (tabBar != null && tabBar.getCurrentTab() != null
                && browseActivity.tabBar.getCurrentTab().getTabIndex() != index) {
            browseActivity.tabBar.setTabIndex(index);
        }
        browseActivity.getPager().swiping = false;
        BrowseGridView holder = browseActivity.getPager().getGrid(index);
        if (holder != null) {
            holder.interceptTouches = false;
            if (!holder.canScrollVertically(1) && !holder.canScrollVertically(-1)) {
                browseActivity.getController().reset();
            }
            BaseFileModel adapter = holder.getIAdapter();
            if (adapter.needsRefresh) {
                setFileModel(adapter);
                openInCurrent(filePath);
            } else {
                ActionBarController controller = navigator;
                controller.syncSearchBox(holder);
                controller.scheduleAdapterUpdate(holder, true);
                updateTabPoint(holder);
                controller.updateViewIcon(adapter.getStyle().type);
                controller.updateSortIcon(adapter.getQuery());
                setFileModel(adapter);
            }
        }
        if (MiPager.isDualPanel()) {
            int next = index + 1;
            if (next < browseActivity.getPager().getCount()) {
                BrowseGridView nextHolder = browseActivity.getPager().getGrid(next);
                if (nextHolder != null) {
                    BaseFileModel adapter = nextHolder.getIAdapter();
                    if (adapter == null || adapter.needsRefresh) {
                        openPath(nextHolder, null);
                    }
                }
            }
        }
    }

    public final void showServersMenu(BrowseGridView holder, View view, boolean popup) {
        ArrayList list = PathUtils.loadMenuItems(activity, R.menu.servers_menu);
        int size = list.size();
        int index = 0;
        while (index < size) {
            Object item = list.get(index);
            index++;
            ListEntry entry = (ListEntry) item;
            setServerLabel(entry);
            if (popup) {
                entry.setMode(0);
                continue;
            }
            entry.setMode(1);
        }
        ClickHandler handler = new ClickHandler(this, list, (byte) 11);
        int iconEdit = IconRes.icon_edit;
        int settings = R.string.settings;
        if (popup) {
            showPopupMenu(holder, list, view, null, handler, false, iconEdit, settings);
            return;
        }
        showSystemMenu(holder, list, R.string.servers, handler, iconEdit, settings);
    }

    public final void showTabMenu(int index, View view, boolean fromBar) {
        ActionBarController controller = navigator;
        BrowseDrawerController host = controller.activityHost;
        ArrayList list = PathUtils.loadMenuItems(host.activity, R.menu.tab_menu);
        BrowseActivity browseActivity = host.activity;
        MiPager pager = browseActivity.pager;
        if (pager != null) {
            BrowseGridView holder = pager.getGrid(index);
            if (holder != null) {
                boolean isHome = holder.getIAdapter().path.equals(AppImpl.storage.getHomeFolder());
                if (!fromBar) {
                    view.setTag(R.id.selected_tab, Integer.valueOf(index));
                }
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    ListEntry entry = (ListEntry) iterator.next();
                    entry.data = null;
                    int itemId = entry.itemId;
                    if (itemId == R.id.menu_jump_to) {
                        if (pager.getCount() < 2) {
                            iterator.remove();
                            continue;
                        }
                        if (!fromBar) {
                            iterator.remove();
                            continue;
                        }
                        entry.title = StringUtils.appendLabel(entry, new StringBuilder(), "\u2026");
                        continue;
                    }
                    if (itemId == R.id.menu_reset_defaults) {
                        if (isHome && (!fromBar || !AppImpl.storage.isTabsLocked())) {
                            continue;
                        }
                        iterator.remove();
                        continue;
                    }
                    if (itemId == R.id.menu_set_as_home) {
                        if (!isHome && (!fromBar || !AppImpl.storage.isTabsLocked())) {
                            continue;
                        }
                        iterator.remove();
                        continue;
                    }
                    if (itemId != R.id.menu_tab_properties && itemId != R.id.menu_set_as_default
                            && itemId != R.id.menu_clone_tab) {
                        if (itemId == R.id.menu_move_tab_to_left) {
                            if (fromBar && AppImpl.storage.isTabsLocked()) {
                                iterator.remove();
                                continue;
                            }
                            if (!pager.isLocked() && index != 0) {
                                continue;
                            }
                            iterator.remove();
                            continue;
                        }
                        if (itemId == R.id.menu_move_tab_to_right) {
                            if (fromBar && AppImpl.storage.isTabsLocked()) {
                                iterator.remove();
                                continue;
                            }
                            if (!pager.isLocked() && index != pager.getCount() - 1) {
                                continue;
                            }
                            iterator.remove();
                            continue;
                        }
                        if (itemId == R.id.menu_close_tabs_left) {
                            if (!pager.isLocked() && index != 0) {
                                continue;
                            }
                            iterator.remove();
                            continue;
                        }
                        if (itemId == R.id.menu_close_tabs_right) {
                            if (!pager.isLocked() && index != pager.getCount() - 1) {
                                continue;
                            }
                            iterator.remove();
                            continue;
                        }
                        if (itemId != R.id.menu_close_other_tabs && itemId != R.id.menu_close_tab) {
                            if (itemId == R.id.menu_save_tabs) {
                                if (!fromBar) {
                                    iterator.remove();
                                    continue;
                                }
                                entry.title = StringUtils.appendLabel(entry, new StringBuilder(), "\u2026");
                                continue;
                            }
                            if (itemId != R.id.menu_add_tab && itemId != R.id.menu_reset_tabs || fromBar) {
                                continue;
                            }
                            iterator.remove();
                            continue;
                        }
                        if (pager.isLocked()) {
                            iterator.remove();
                        }
                        continue;
                    }
                    if (fromBar && AppImpl.storage.isTabsLocked()) {
                        iterator.remove();
                    }
                }
            }
        }
        browseActivity.popup.measureContent(
                new MenuItemAdapter(browseActivity, list, Dimens2.popup_item_height, 0), 0);
        browseActivity.popup.setItemClickListener(new TabMenuListener(controller, list, view, (byte) 0));
        host.showMenuAt(view);
    }

    public final void showViewMenu(BrowseGridView holder, View view, boolean popup) {
        ArrayList list = PathUtils.loadMenuItems(activity, R.menu.view_menu);
        int size = list.size();
        int index = 0;
        while (index < size) {
            Object item = list.get(index);
            index++;
            ListEntry entry = (ListEntry) item;
            if (entry.itemId == R.id.view_options) {
                entry.flag = true;
                entry.title = StringUtils.appendLabel(entry, new StringBuilder(), "\u2026");
            }
        }
        if (popup) {
            showPopupMenu(holder, list, view, null, null, false, 0, 0);
            return;
        }
        showSystemMenu(holder, list, R.string.view, null, 0, 0);
    }

    public final boolean handleKeyDown(int keyCode, KeyEvent event) {
        BrowseActivity browseActivity = activity;
        BrowseGridView holder = browseActivity.getCurrentGrid();
        int firstPage = 0;
        // 92/93: page up / page down
        if (keyCode == 92) {
            holder.scrollToPosition(0, 0);
            return true;
        }
        if (keyCode == 93) {
            Point position = holder.getFirstOffsetAndPosition();
            holder.scrollToPosition((position == null ? 0 : position.x + position.y) - 1, 0);
            return true;
        }
        if (keyCode == 20) {
            if (holder.isFocused()) {
                return true;
            }
        } else {
            if (keyCode == 135) {
                openPath(holder, null);
                return true;
            }
            if (keyCode == 61) {
                if (ViewUtils.isCtrlPressed(event)) {
                    int next = browseActivity.getPager().getFocusedPage() + 1;
                    int target = next < browseActivity.getPager().getCount() ? next : firstPage;
                    browseActivity.tabListener.onTabSelected(target);
                    return true;
                }
            } else if (keyCode == 134) {
                if (ViewUtils.isCtrlPressed(event)) {
                    browseActivity.closeTab(browseActivity.getPager().getFocusedPage());
                    clearSelectionIfEmpty();
                    return true;
                }
            } else if (keyCode == 29) {
                if (ViewUtils.isCtrlPressed(event)) {
                    refreshTab(holder);
                    return true;
                }
            } else if (keyCode == 42) {
                if (ViewUtils.isCtrlPressed(event)) {
                    showAddMenu(holder, null, false);
                    return true;
                }
            } else {
                ActionBarController controller = navigator;
                if (keyCode == 34) {
                    if (ViewUtils.isCtrlPressed(event) && !controller.isSearchActive()) {
                        controller.onSearchClicked(holder);
                        return true;
                    }
                } else {
                    if (keyCode == 171) {
                        toggleDrawer();
                        return true;
                    }
                    if (keyCode != 4) {
                        MiDrawer drawer = this.drawer;
                        if (keyCode == 82 || keyCode == 57 || keyCode == 58) {
                            if (browseActivity.popup.isShowing()) {
                                browseActivity.popup.dismiss();
                                return false;
                            }
                            if (drawer != null && !drawer.isClosed() && AppImpl.storage.getDrawerMode() == 0) {
                                showBookmarkMenu(null);
                                return false;
                            }
                            if (controller.isMainBar()) {
                                controller.showSelectionMenu();
                                return false;
                            }
                            controller.showMainMenu(null);
                            return false;
                        }
                        if (keyCode == 84) {
                            if (drawer != null && !drawer.isClosed() && !AppImpl.storage.isFixedDrawer()) {
                                drawer.animateDrawer(false, false);
                            }
                            if (browseActivity.popup.isShowing()) {
                                browseActivity.popup.dismiss();
                                return false;
                            }
                            if (!controller.isMainBar()) {
                                controller.onSearchClicked(holder);
                            }
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    public final void openContent(boolean single, LinkedHashSet set, FileEntry7 fileEntry, boolean choose,
            int position) {
        addHistory(fileEntry.path, fileEntry.getFileSystem(), fileEntry.isDir);
        boolean encryption = AppImpl.storage.isOpenArchive();
        int defaultOption = 0;
        BrowseActivity browseActivity = activity;
        if (encryption && fileEntry.getFileSystem().isEncrypted(null) && !MimeTypes.isComic(fileEntry.ext)
                && !MimeTypes.isBook(fileEntry.ext)) {
            AbstractFileSystem fileSystem = fileEntry.getFileSystem();
            if (fileSystem.isEncryptedPath(fileEntry.path) && StringUtils.isEmpty(fileSystem.getPassword())) {
                MessageDialog dialog = new MessageDialog(browseActivity, ResourceStrings.get(R.string.encrypted), null, 0);
                browseActivity.trackDialog(dialog);
                dialog.canceledOnTouch = false;
                dialog.addLengthLimitedInput(R.string.enter_key, 129, 200, true);
                dialog.positiveListener = new EnterKeyClickListener(this, fileEntry, choose, single, position, dialog);
                dialog.cancelListener = new DialogCancelListener(this, (byte) 1);
                dialog.show();
                return;
            }
        } else if (!fileEntry.isLocal && !FileStateTracker.isContentMixUri(fileEntry.path)) {
            String path = fileEntry.path;
            HashMap registry = CloudSchemeRegistry.cache;
            if (CloudSchemeRegistry.getProvider(CloudSchemeRegistry.getCloudId(new ErrorReporter2(path))) == null) {
                ToastUtils.showError(R.string.failed);
                return;
            }
            BaseDialog dialog = new MessageDialog(browseActivity, ResourceStrings.get(R.string.open), null, 0);
            browseActivity.trackDialog(dialog);
            long type = fileEntry.category;
            String key;
            chooseKey: {
                if (type == 32768L) {
                    key = "VIEW_NET_AUDIO_REM";
                } else if (type == 65536L) {
                    key = "VIEW_NET_VIDEO_REM";
                } else if (type == 262144L) {
                    key = "VIEW_NET_ARCHIVE_REM";
                } else if (type != 524288L && type != 2097152L) {
                    if (MimeTypes.isComic(fileEntry.ext)) {
                        key = "VIEW_NET_COMIC_REM";
                    } else if (MimeTypes.isKeystore(fileEntry.ext)) {
                        key = "VIEW_NET_KEY_REM";
                    } else if (MimeTypes.isOffice(fileEntry.ext)) {
                        key = "VIEW_NET_OFFICE_REM";
                    } else {
                        String ext = fileEntry.ext;
                        if (!StringUtils.isEmpty(ext)) {
                            StringBuilder builder = new StringBuilder(",");
                            if (StringHelper.containsToken(ext, Locale.ROOT, builder, ",",
                                    ",srt,sub,aqt,ass,ssa,scc,idx,vtt,psb,smi,sami,smil,pjs,ttml,zeg,sup,pjs,mpl,")) {
                                key = "VIEW_NET_SUBTITLE_REM";
                                break chooseKey;
                            }
                        }
                        String extension = fileEntry.ext;
                        if (MimeTypes.knownMimes.contains(extension.toLowerCase(Locale.ROOT))) {
                            key = "VIEW_NET_MIME_REM";
                        } else if (MimeTypes.isBook(fileEntry.ext)) {
                            key = "VIEW_NET_BOOK_REM";
                        } else if (fileEntry.category == 131072L) {
                            key = "VIEW_NET_DOC_REM";
                        } else if (!MimeTypes.isRaw(fileEntry.ext) && !MimeTypes.isRawImage(fileEntry.ext)) {
                            if (fileEntry.category == 16384L) {
                                key = "VIEW_NET_IMAGE_REM";
                            } else {
                                key = "VIEW_NET_OTHER_REM";
                            }
                        } else {
                            key = "VIEW_NET_RAW_REM";
                        }
                    }
                } else {
                    key = "VIEW_NET_APK_REM";
                }
            }
            if ("1".equals(AppImpl.storage.getString(key, "0")) && !choose) {
                SettingsStore settings = AppImpl.storage;
                saveOrCopy(set, !StringUtils.isEmpty(key) ? settings.prefs.getInt("RADIO_".concat(key), 0) : defaultOption,
                        false, fileEntry, choose, true, false);
                return;
            }
            CheckGroup group = dialog.addRadioGroup(key, null, true, R.string.save_in_temp, R.string.direct_link);
            dialog.positiveListener = new RemoteOpenListener(this, key, set, group, fileEntry, choose);
            dialog.addCheckBoxRes(R.string.remember, Dimens.size10);
            dialog.setPositiveButton(R.string.open);
            dialog.show();
            return;
        }
        new FileOpenTask(activity, false, set, fileEntry, choose, true, single, false, false, position).run();
    }

    public final boolean handleBack(boolean force) {
        BrowseGridView tab = activity.getCurrentGrid();
        String path = tab.getIAdapter().path;
        String parent = StringUtils.getParent(path);
        ToastUtils.cancel();
        MiDrawer drawer = this.drawer;
        if (drawer != null && !drawer.isClosed() && !AppImpl.storage.isFixedDrawer()) {
            this.drawer.animateDrawer(true, false);
            return false;
        }
        if (activity.popup.isShowing()) {
            activity.popup.dismiss();
            return false;
        }
        if (navigator.isMainBar()
                && (force || activity.getCurrentGrid().getIAdapter().getSelectedCount() > 0 || countItems() == 0)) {
            resetGridSelection(false);
            return false;
        }
        if (!StringUtils.isEmpty(tab.lastPath)) {
            navigateTo(tab, tab.lastPath, null, false, null);
            return false;
        }
        boolean backToVisited = AppImpl.storage.isBackToVisitedFolder();
        String visited = null;
        if (backToVisited && tab.getIAdapter() != null) {
            String key = "" + StringUtils2.hashString(tab.getIAdapter().path);
            LinkedHashMap visitedPaths = tab.savedPaths;
            synchronized (visitedPaths) {
                String previous = (String) tab.savedPaths.get(key);
                if (previous != null) {
                    tab.savedPaths.remove(key);
                    visited = previous;
                }
            }
        }
        if (visited != null && !parent.equals(visited)) {
            tab.lastPath = visited;
            navigateTo(tab, visited, null, false, null);
            return false;
        }
        if (!tab.isPathTop() && !"/".equals(path) && !tab.getIAdapter().isRootVolume
                && !path.equals(ItemUtils.getStoragePath())
                && (path.startsWith(ItemUtils.getStoragePath() + "/")
                || AppImpl.volumeRegistry.createVolume(path, !"/storage".equals(parent)) == null)) {
            navigateTo(tab, parent, null, false, null);
            return false;
        }
        if (navigator.isMainBar()) {
            resetGridSelection(false);
            return false;
        }
        if (!exitPrimed) {
            ToastUtils.show(activity, ResourceStrings.get(R.string.exit_twice), 0, false);
            exitPrimed = true;
            return false;
        }
        exitPrimed = false;
        return true;
    }

    public final void showStorageDialog(FileEntry9 params, AlgorithmId algorithm, ListEntry entry,
            String resolved) {
        AlgorithmId current = algorithm;
        BrowseActivity browseActivity = activity;
        BrowseGridView holder = browseActivity.getCurrentGrid();
        boolean editing = params != null;
        boolean isPublic;
        if (algorithm != null) {
            HashMap registry = CloudSchemeRegistry.cache;
            if (!algorithm.isPublic) {
                int type = algorithm.code;
                isPublic = type == 51 || type == 49 || type == 50;
            } else {
                isPublic = true;
            }
        } else {
            isPublic = false;
        }
        ErrorReporter2 uri;
        if (editing) {
            uri = params.source;
        } else {
            uri = null;
        }
        ErrorReporter2 uriCopy = editing ? uri : null;
        AlgorithmId resolvedAlgorithm = editing ? CloudSchemeRegistry.getProvider(CloudSchemeRegistry.getCloudId(params.source)) : current;
        String label = editing ? params.getLabel() : algorithm != null ? algorithm.label : "";
        String user = editing ? params.mode : "";
        String password = editing ? params.shared : "";
        StorageEditCallback callback = new StorageEditCallback(this, editing, entry, uri, holder);
        BrowseActivity owner = activity;
        BaseDialog dialog = new StorageDialog(owner, editing, uriCopy, resolvedAlgorithm, label, user, password,
                resolved, isPublic, callback);
        browseActivity.trackDialog(dialog);
        dialog.show();
    }

    public final void selectRange(BrowseGridView holder, int start, int end, boolean select) {
        setupActionBar();
        BaseFileModel adapter = holder.getIAdapter();
        FileWriteCommand callback = new FileWriteCommand(this, adapter, (byte) 0);
        adapter.confirming = true;
        RangeWriteTask task = new RangeWriteTask(adapter, select, start, end);
        if (adapter.checkLargeSelection(activity, task, callback)) {
            return;
        }
        task.test(new Object[0]);
        callback.test(new Object[0]);
    }

    public final void setupActionBar() {
        ActionBarController controller = navigator;
        if (controller.isMainBar()) {
            return;
        }
        ToastUtils.cancel();
        BrowseActivity browseActivity = activity;
        BrowseGridView[] grids = browseActivity.getPager().getGrids();
        int iconState = 0;
        for (BrowseGridView holder : grids) {
            BaseFileModel adapter = holder.getIAdapter();
            if (!adapter.selectionMode) {
                adapter.selectionMode = true;
            }
            Rect padding = browseActivity.computePadding(holder, true);
            holder.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        }
        BrowseDrawerController host = controller.activityHost;
        if (!controller.mainBar) {
            controller.mainBar = true;
            ClickActionListener listener = controller.clickListener;
            controller.pathView = null;
            controller.countView = null;
            controller.tasksButton = null;
            BrowseActivity base = host.activity;
            BrowseActivity base2 = host.activity;
            controller.animateChildren(base.topBar, false);
            if (base2.topBar.getChildAt(0) != null) {
                base2.topBar.removeAllViews();
            }
            BrowseActivity browse = host.activity;
            int pickMode = browse.pickMode;
            int picking;
            if (pickMode != 9 && pickMode != 7 && pickMode != 3) {
                picking = 0;
            } else {
                picking = 1;
            }
            browse.showActionBar(true, listener, picking == 0 && pickMode == 0 ? R.string.ok : R.string.pick);
            controller.buttonsGroup = (ViewGroup) browse.topBar.findViewById(R.id.buttons);
            MiSpinner spinner = (MiSpinner) browse.topBar.findViewById(R.id.navigation);
            spinner.setRippleColor(ThemeUtils.getColor("HIGHLIGHT_BAR_ACTION_BUTTONS", "#000000"));
            ViewUtils.applyTint(spinner, ThemeUtils.getBarAction());
            spinner.setIndicator(ThemeUtils.getDrawable(IconRes.sign_arrow_action_bar, false, false), false);
            spinner.setOnClickListener(listener);
            controller.stylePathView(spinner);
            controller.styleCountView(spinner);
            controller.pathView.clearAnimation();
            if (AppImpl.storage.isAnimations()) {
                controller.pathView.startAnimation(controller.buttonAnim);
            }
            ViewUtils.applyTint(browse.navButton, ThemeUtils.getBarAction());
            browse.navButton.setRippleColor(ThemeUtils.getColor("HIGHLIGHT_BAR_ACTION_BUTTONS", "#000000"));
            boolean animatedIcons = ThemeUtils.animatedDrawerIcon;
            MiToggleView toggle = browse.navButton;
            if (animatedIcons) {
                toggle.startAnimation(picking != 0 ? 3 : iconState, 3);
            } else {
                toggle.setImageDrawable(picking != 0 ? ThemeUtils.getDrawable(IconRes.button_burger, false, false)
                        : ThemeUtils.getDrawable(IconRes.button_check, false, false));
            }
            controller.rebuildBars();
        }
    }

    public final void openItem(BrowseGridView holder, FileEntry7 fileEntry, int position) {
        BrowseActivity browseActivity = activity;
        StorageUtils.hideKeyboard(browseActivity, null, false);
        Logger3.debug("HUB",
                new StringBuilder(fileEntry.isDir ? "DIR" : "FILE").append(" --> ").append(fileEntry.path)
                .append(fileEntry.isLink() ? " > SYM: " + fileEntry.linkTarget : "").toString());
        if (fileEntry.trashEntry instanceof RecycleHelper.Item) {
            BaseDialog dialog = new MessageDialog(browseActivity, ResourceStrings.get(R.string.restore),
                    "\n" + fileEntry.getDisplayName(), 0);
            browseActivity.trackDialog(dialog);
            dialog.addInfoText(R.string.to);
            dialog.addMessage(10000,
                    ThreadUtils.getDisplayPath(StringUtils.getParent(((RecycleHelper.Item) fileEntry.trashEntry).originalPath), true));
            dialog.positiveListener = new ClickHandler(this, fileEntry, (byte) 9);
            dialog.setPositiveButton(R.string.ok);
            dialog.show();
            return;
        }
        if (AbstractFileSystem.checkAccess(browseActivity, fileEntry, new CallbackOpen(this, holder, fileEntry, position))) {
            return;
        }
        openFileItem(holder, fileEntry, position);
    }

    public final void refreshAll() {
        for (BrowseGridView holder : activity.getPager().getGrids()) {
            BaseFileModel adapter = holder.getIAdapter();
            if (!adapter.needsRefresh && (StringUtils.isLocalPath(adapter.path) || FileStateTracker.isContentMixUri(adapter.path))) {
                refreshGrid(holder, true);
            }
        }
    }

    public final void returnPickedFiles(HashSet set, boolean asFile) {
        BrowseActivity browseActivity = activity;
        try {
            ArrayList uris = new ArrayList<>();
            for (FileEntry7 fileEntry : (HashSet<FileEntry7>) set) {
                if (browseActivity.pickMode == 9) {
                    if (!fileEntry.isLocal) {
                        ToastUtils.show(browseActivity, R.string.not_possible, 0, false);
                        return;
                    }
                    String name = browseActivity.createTitle;
                    String target = StringUtils.join(fileEntry.path, name);
                    String mime = MimeTypes.getMime(StringUtils.getExtension(name));
                    fileEntry = FileUtils.entryForPath(PathUtils.resolveName(
                            StringUtils.isEmpty(mime) || "application/octet-stream".equalsIgnoreCase(mime), target,
                            new AtomicInteger(1)));
                    if (fileEntry == null) {
                        throw new NullPointerException();
                    }
                    FeatureFlags2.prepareFile(fileEntry);
                }
                if (fileEntry.isLocal && fileEntry.isDir) {
                    ToastUtils.show(browseActivity, R.string.failed, 0, false);
                    return;
                }
                Uri uri;
                if (asFile) {
                    uri = IoUtils.fileUri(fileEntry.path);
                } else {
                    uri = fileEntry.uri;
                    if (uri == null) {
                        int pickMode = browseActivity.pickMode;
                        if (pickMode != 2 && pickMode != 9) {
                            uri = null;
                        } else {
                            uri = FileProvider.buildUri(fileEntry);
                        }
                    }
                }
                if (uri == null) {
                    if (FeatureFlags2.supportsDocuments()) {
                        uri = FileProvider.buildUri(fileEntry);
                    } else {
                        uri = IoUtils.fileUri(fileEntry.path);
                    }
                }
                uris.add(uri);
            }
            if (uris.size() == 0) {
                ToastUtils.show(browseActivity, "No file!", 0, false);
                return;
            }
            Intent intent = new Intent("android.intent.action.VIEW");
            Uri first = (Uri) uris.get(0);
            Logger3.debug("HUB", "First selected uri > " + first);
            if (uris.size() == 1) {
                ViewUtils.setDataWithGrant(intent, first);
            } else {
                intent.putParcelableArrayListExtra("mix_stream_uri", uris);
                intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
                if (FeatureFlags2.supportsClipData()) {
                    ViewUtils.putClipData(intent, BrowseActivity.CLIP_URIS_KEY, uris);
                }
            }
            ViewUtils.addReadPermission(intent);
            if (asFile) {
                Logger3.debug("HUB", "Return file > " + first);
            } else {
                Logger3.debug("HUB", "Return content > " + first);
            }
            finishWithResult(intent);
        } catch (Throwable e) {
            String message = StringUtils.errorMessage(e);
            Logger3.errorWithTag("HUB", "PICK", message);
            ToastUtils.show(browseActivity, message, 0, false);
        }
    }

    public final void refreshGrid(BrowseGridView holder, boolean refreshViews) {
        if (holder.getIAdapter() instanceof CursorPager) {
            applyTab(holder, null);
        } else {
            ((FileListStore) holder.getIAdapter()).sort();
            if (refreshViews) {
                holder.refreshAdapter();
            }
        }
        activity.getController().reset();
    }

    public final void removeCachedTab(String path) {
        synchronized (tabStates) {
            Iterator iterator = tabStates.tailMap(path).keySet().iterator();
            while (iterator.hasNext() && VolumeRegistry.isUnderPath((String) iterator.next(), path)) {
                iterator.remove();
            }
        }
    }

    public final void setFileModel(BaseFileModel adapter) {
        navigator.updateSummary(adapter);
    }

    public final void navigateTo(BrowseGridView holder, String path, String pendingPath, boolean saveState,
            String filePath) {
        BaseFileModel adapter = holder.getIAdapter();
        if (saveState && adapter != null && !adapter.isRootVolume) {
            String currentPath = adapter.path;
            BaseFileModel current = holder.getIAdapter();
            if (current != null) {
                if (current instanceof CursorPager) {
                    Cursor cursor = ((CursorPager) current).getCursor();
                    TreeMap states = this.tabStates;
                    synchronized (states) {
                        this.tabStates.put(currentPath,
                                new QueryState2(Integer.valueOf(holder.getFirstOffsetAndPosition().y), cursor,
                                new HashSet(current.selected), current.filterFlags, current.getFileSystem()));
                    }
                } else {
                    Point firstOffsetAndPosition = holder.getFirstOffsetAndPosition();
                    ArrayList items = new ArrayList<>(current.getItems());
                    TreeMap states = this.tabStates;
                    synchronized (states) {
                        this.tabStates.put(currentPath,
                                new QueryState2(Integer.valueOf(firstOffsetAndPosition.y), firstOffsetAndPosition.x,
                                items, current.getFileSystem()));
                    }
                }
            }
        }
        activity.bindAdapter(holder, path, pendingPath);
        if (navigator.isMainBar() && adapter != null && !adapter.selectionMode) {
            adapter.selectionMode = true;
        }
        applyTab(holder, filePath);
    }

    public final void openInCurrent(String filePath) {
        openPath(activity.getCurrentGrid(), filePath);
    }

    public final void showPopupMenu(BrowseGridView holder, ArrayList list, View view, VarargsPredicate callback,
            View.OnClickListener listener, boolean keepOpen, int iconId, int textId) {
        int popupItemHeight = Dimens2.popup_item_height;
        BaseActivity baseActivity = activity;
        MenuItemAdapter adapter = new MenuItemAdapter(baseActivity, list, popupItemHeight, 0);
        if (listener != null) {
            ServiceBinder binder = new ServiceBinder(this, listener, keepOpen, (byte) 1);
            adapter.defaultIcon = ThemeUtils.getDrawable(iconId, false, false);
            adapter.actionListener = binder;
            adapter.contentDescription = ResourceStrings.get(textId);
        }
        baseActivity.popup.setAdapter(adapter);
        baseActivity.popup.setItemClickListener(new PopupMenuListener(this, callback, list, holder));
        showMenuAt(view);
    }

    public final void setupSimpleDrawer(View view) {
        drawerList.setRemoveMode(4);
        Drawable divider = ThemeUtils.getDrawable(IconRes.popup_list_divider, true, false);
        drawerList.setDivider(divider);
        ItemClickHandler2 listener = new ItemClickHandler2(this, (byte) 1);
        drawerList.setOnItemClickListener(listener);
        setupDrawerHeader(view, 1);
        UriDatabase dbFlags = AppImpl.zipHelper;
        LogCallbackAdapter data = this.dataListener;
        dbFlags.listeners.remove(data);
        showHistory(drawerList);
    }

    public final void showMenuAt(View view) {
        activity.popup.show(view);
    }

    public final void updateSelectionAll(Set set) {
        if (set != null) {
            BrowseGridView[] grids = activity.getPager().getGrids();
            for (BrowseGridView holder : grids) {
                applySelectionToTab(holder, set, false, false);
            }
            return;
        }
        Logger3.warn("MiX", "Shouldn't happen!");
    }

    public final void openFileItem(BrowseGridView holder, FileEntry7 fileEntry, int position) {
        BaseActivity.browseGrid = holder;
        if (!fileEntry.isDir) {
            HashSet set = new HashSet<>();
            set.add(fileEntry);
            if (handleSelectionIntent(set)) {
                return;
            }
        }
        BaseFileModel adapter = holder.getIAdapter();
        browseArchive: {
            if (!fileEntry.isDir) {
                if (AppImpl.storage.isOpenArchive() && fileEntry.category == 262144L
                        && !fileEntry.getFileSystem().isEncrypted(null)) {
                    String ext = fileEntry.ext;
                    LinkedHashMap typeMap = MimeTypes.typeMap;
                    if (!StringUtils.isEmpty(ext)) {
                        StringBuilder builder = new StringBuilder(",");
                        if (!StringHelper.containsToken(ext, Locale.ROOT, builder, ",", ",mil,mit,mia,")
                                && !MimeTypes.isComic(ext)) {
                            break browseArchive;
                        }
                    }
                }
                if (adapter.getSelectedCount() == 0) {
                    FileEntry7 target = fileEntry.clone();
                    if (!StringUtils.isEmpty(target.linkTarget)) {
                        AbstractFileSystem fileSystem = EncryptionChecker.get(fileEntry.linkTarget);
                        target = FileEntry7.create(fileEntry.linkTarget, "", fileSystem, false);
                    }
                    LinkedHashSet set = new LinkedHashSet<>();
                    set.add(target);
                    openContent(true, set, target, false, position);
                }
                return;
            }
        }
        String path = fileEntry.path;
        if (fileEntry.isLink()) {
            if (fileEntry.getFileSystem() instanceof NetFileSystem && !fileEntry.keepLink) {
                path = fileEntry.linkTarget;
            } else if (!fileEntry.path.equals("/storage/self/primary") && !fileEntry.path.equals("/mnt/user/0/primary")
                    && !fileEntry.path.equals("/mnt/sdcard") && !fileEntry.getParentPath().equals("/storage")
                    && !fileEntry.getParentPath().equals("/mnt/media_rw") && fileEntry.name.endsWith(".lnk")
                    && !fileEntry.keepLink) {
                path = fileEntry.linkTarget;
            }
        }
        if (ItemUtils.isSpecial(adapter.path) || ItemUtils.isSpecial(fileEntry.path) || fileEntry.isLink()
                || AppImpl.volumeRegistry.getVolume(fileEntry.path) != null) {
            holder.rememberPath(path);
        }
        navigateTo(holder, path, fileEntry.pendingName, true, null);
    }

    public final void updateDrawerItem(ListEntry entry, boolean add) {
        if (this.drawer != null) {
            synchronized (this.drawerList) {
                MiDraggableListView list = this.drawerList;
                if (add) {
                    list.addItem(entry);
                } else {
                    list.removeItem(entry);
                }
            }
        }
    }

    public final void executeTask(int taskId, String path, AbstractFileSystem fileSystem, Properties properties) {
        boolean noPath = StringUtils.isEmpty(path);
        BrowseActivity browseActivity = activity;
        if (!noPath && fileSystem == null) {
            Logger3.error("HUB", "Null instance > " + path);
            ToastUtils.show(browseActivity, R.string.failed, 0, false);
            return;
        }
        TaskExecutor executor = new TaskExecutor(browseActivity, browseActivity.getCurrentGrid(), false, (byte) 15);
        BrowseActivity owner = (BrowseActivity) executor.activity;
        if (!AppImpl.isKeyMatched(path)) {
            UriDatabase dbFlags = AppImpl.zipHelper;
            if ((AppImpl.isKeyMatched(path) ? null : dbFlags.findEntry(path)) != null) {
                ToastUtils.show(owner, R.string.access_denied, 0, false);
                return;
            }
        }
        ArchiveJob job = ((Registry) AppImpl.cacheManager.registry).findTask(taskId);
        if (job == null) {
            Logger3.error("ExecuteUtil", "Task does not exist!");
            ToastUtils.show(owner, R.string.failed, 0, false);
        } else {
            int type = job.action;
            switch (type) {
                case 1:
                case 2:
                case 5:
                    {
                        BrowseActivity owner1 = (BrowseActivity) executor.activity;
                        CopyTaskRunnable runnable = new CopyTaskRunnable(executor, job, owner1, properties, path, fileSystem);
                        new WorkerThread(runnable).start();
                        break;
                    }
                case 3:
                case 4:
                case 9:
                case 10:
                case 12:
                    executor.execute(job, path, fileSystem, properties);
                    break;
                case 6:
                    {
                        BrowseTask4 runnable = new BrowseTask4(executor, job, path, fileSystem, properties, (byte) 1);
                        new WorkerThread(runnable).start();
                        break;
                    }
                case 7:
                case 8:
                    {
                        if ("ozip".equals(((FileEntry7) job.items.iterator().next()).ext) && type == 8) {
                            Properties ozipProperties;
                            if (properties != null) {
                                ozipProperties = properties;
                            } else {
                                ozipProperties = new Properties();
                            }
                            ozipProperties.put("encrypt", String.valueOf(false));
                            ozipProperties.put("key", "");
                            ozipProperties.put("extension", "ozip");
                            ozipProperties.put("type", "2");
                            ((Handler) executor.handler).postDelayed(
                                    new BrowseTask4(executor, job, path, fileSystem, ozipProperties, (byte) 2), 300L);
                            break;
                        }
                        InputFilter[] filters = {new InputFilter.LengthFilter(32)};
                        String title = ResourceStrings.get(type == 7 ? R.string.encrypt : R.string.decrypt);
                        MessageDialog dialog = new MessageDialog(owner, title, null, 0);
                        dialog.addMessage(R.string.decrypt, "AESCrypt");
                        CheckGroup group = type == 8
                                ? dialog.addRadioGroup("DECRYPT", null, true, R.string.separate_folder, R.string.current_folder)
                                : null;
                        int enterKey = R.string.enter_key;
                        StringBuilder builder = new StringBuilder();
                        StringUtils.appendRes(R.string.enter_key, " (", builder);
                        int charsCount = R.string.chars_count;
                        Object[] args = {"6~32"};
                        dialog.addInputWithWatcher(enterKey,
                                builder.append(ResourceStrings.format(charsCount, ResourceStrings.locale, args))
                                .append(")").toString(), true, 129, null, filters, null, -1, -1, true, true, null);
                        if (type == 7) {
                            int reenter = R.string.reenter;
                            dialog.addInputWithWatcher(reenter, ResourceStrings.get(reenter), true, 129, null, filters, null,
                                    -1, -1, false, true, null);
                        }
                        dialog.addCheckBoxResWithListener(R.string.filename, false, new FilenameValidator());
                        dialog.addCheckBoxResWithListener(R.string.delete_source, false, null);
                        dialog.positiveListener = new DialogButtonListener(executor, job, properties, group, dialog, path, fileSystem);
                        dialog.setAutoDismiss(true);
                        dialog.canceledOnTouch = false;
                        dialog.show();
                        break;
                    }
                case 11:
                    {
                        FileEntry7 source;
                        if (ArchiveJob.getItems(job).size() > 0) {
                            source = (FileEntry7) ArchiveJob.getItems(job).iterator().next();
                        } else {
                            source = null;
                        }
                        String sourceExt = source.ext;
                        Locale locale = Locale.ROOT;
                        String ext = sourceExt.toLowerCase(locale);
                        boolean isImage = MimeTypes.isImage(ext);
                        String title = ResourceStrings.get(R.string.convert);
                        OptionDialog dialog = new OptionDialog(owner, title, null);
                        LinearLayout header = dialog.headerRow;
                        if (header != null) {
                            header.setOrientation(0);
                            ((LinearLayout) header.getParent()).setOrientation(1);
                        }
                        String pdfOptions = AppImpl.storage.getString("txt_to_pdf", "");
                        String paperSize;
                        String fontSizeValue;
                        String fontPath;
                        if (!StringUtils.isEmpty(pdfOptions)) {
                            String[] parts = StringUtils.split(pdfOptions, 3, "/");
                            if (parts.length == 3) {
                                paperSize = parts[0];
                                fontSizeValue = parts[1];
                                fontPath = parts[2];
                                if (!StringUtils.isEmpty(fontPath) && !fontPath.endsWith(".ttf")) {
                                    fontPath = "";
                                }
                            } else {
                                paperSize = "0";
                                fontSizeValue = "12";
                                fontPath = "";
                            }
                        } else {
                            paperSize = "0";
                            fontSizeValue = "12";
                            fontPath = "";
                        }
                        ArrayList charsets = CharsetEntry.buildList(AppUtils4.defaultCharset, true);
                        MiCombo charsetCombo = dialog.createCombo(R.string.charset, CharsetEntry.selectedIndex,
                                charsets.toArray(new Object[0]), Dimens.size10 * 12, false, null, false, 0, 0, 0);
                        charsetCombo.setSelection(1);
                        dialog.addToContainer(charsetCombo, null);
                        String[] paperSizes = {"Letter", "Legal", "A0", "A1", "A2", "A3", "A4", "A5", "A6"};
                        MiCombo paperCombo = dialog.createCombo(R.string.charset, CharsetEntry.selectedIndex, paperSizes,
                                Dimens.size10 * 12, false, null, false, 0, 0, 0);
                        paperCombo.setSelection(AppContext.parseInt(0, paperSize));
                        dialog.addToContainer(paperCombo, null);
                        int fontSize = R.string.font_size;
                        MiEditText fontSizeInput = dialog.addInput(fontSize, ResourceStrings.get(fontSize), true, 2, fontSizeValue,
                                new InputFilter[]{new InputFilter.LengthFilter(2)}, null, -1, -1, false, Dimens.size10 * 12, null, false, false);
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) fontSizeInput.getLayoutParams();
                        int margin = Dimens.size10;
                        layoutParams.setMargins(margin, 0, margin, 0);
                        MiEditText fontInput = dialog.addInput(R.string.font_viewer, "/path/to/font.ttf", true, 16385,
                                fontPath, null, null, -1, -1, false, -1, null, false, false);
                        int enterPass = R.string.enter_pass;
                        MiEditText passInput = dialog.addInput(enterPass, ResourceStrings.get(enterPass), true, 129, null,
                                null, null, -1, -1, true, -1, null, false, false);
                        int enterKeyPass = R.string.enter_key_pass;
                        MiEditText keyPassInput = dialog.addInput(enterKeyPass, ResourceStrings.get(enterKeyPass), true, 129, null,
                                null, null, -1, -1, false, -1, null, false, false);
                        StringBuilder builder = new StringBuilder();
                        String toLabel = ErrorUtils.appendInt(R.string.to, ":", builder);
                        TextView label = dialog.addLabel(45, -1, Dimens.size3, 0, toLabel, false);
                        LinearLayout footer = dialog.footerRow;
                        if (footer != null) {
                            if (footer.getVisibility() != 0) {
                                footer.setVisibility(0);
                            }
                            footer.addView(label);
                        }
                        label.setTextColor(ThemeUtils.getColor("TEXT_POPUP_SECONDARY", "#000000"));
                        String targets;
                        if (MimeTypes.isText(ext)) {
                            charsetCombo.setVisibility(8);
                            passInput.setVisibility(8);
                            keyPassInput.setVisibility(8);
                            targets = "pdf";
                        } else if (isImage) {
                            if (!ext.equalsIgnoreCase("jpeg") && !ext.equalsIgnoreCase("jpg")) {
                                targets = "png,jpeg";
                            } else {
                                targets = "png";
                            }
                            if (FeatureFlags2.isRecentApi()) {
                                targets = targets.concat(",webp");
                            }
                            paperCombo.setVisibility(8);
                            fontInput.setVisibility(8);
                            fontSizeInput.setVisibility(8);
                            charsetCombo.setVisibility(8);
                            passInput.setVisibility(8);
                            keyPassInput.setVisibility(8);
                        } else {
                            String upperExt = ext.toUpperCase(locale);
                            switch (upperExt) {
                                case "PKCS12":
                                case "BKS":
                                case "JKS":
                                case "UBER":
                                    paperCombo.setVisibility(8);
                                    fontInput.setVisibility(8);
                                    fontSizeInput.setVisibility(8);
                                    charsetCombo.setVisibility(8);
                                    targets = ",jks,bks,pkcs12,uber,".replace("," + ext.toLowerCase(locale), "");
                                    break;
                                case "CBR":
                                    paperCombo.setVisibility(8);
                                    fontInput.setVisibility(8);
                                    fontSizeInput.setVisibility(8);
                                    charsetCombo.setVisibility(8);
                                    passInput.setVisibility(8);
                                    keyPassInput.setVisibility(8);
                                    targets = "cbz";
                                    break;
                                case "PDF":
                                    paperCombo.setVisibility(8);
                                    fontInput.setVisibility(8);
                                    fontSizeInput.setVisibility(8);
                                    keyPassInput.setVisibility(8);
                                    ((LinearLayout.LayoutParams) passInput.getLayoutParams()).leftMargin = Dimens.size10;
                                    targets = "txt";
                                    break;
                                default:
                                    {
                                        Pattern archivePattern = ArchiveFileSystem2.archivePattern;
                                        targets = ",zip,7z,tar,wim,"
                                                .concat("|tgz|tbz2|gz|bz2|gzip|bzip2|lzma|xz|liz|lz4|lz5|zst|br|lz|pack|snappy|"
                                                .contains("|" + ext + "|") ? "gz,bz2,xz,liz,lz4,lz5,zstd," : "")
                                                .replace("," + ext.toLowerCase(locale), "");
                                        paperCombo.setVisibility(8);
                                        fontInput.setVisibility(8);
                                        fontSizeInput.setVisibility(8);
                                        charsetCombo.setVisibility(8);
                                        keyPassInput.setVisibility(8);
                                        break;
                                    }
                            }
                        }
                        String remaining = targets.replace(source.ext + ",", "").replace("," + source.ext, "");
                        ArrayList items = new ArrayList<>();
                        ArrayList extensions = StringUtils.splitToList(',', 0, 0, remaining);
                        int size = extensions.size();
                        int index = 0;
                        while (index < size) {
                            Object item = extensions.get(index);
                            index++;
                            String target = ((String) item).toUpperCase(Locale.ROOT);
                            int itemId = StringUtils.hash(target.toString());
                            items.add(new ListEntry(itemId, null, target, "", null, 0, 0));
                        }
                        dialog.setItemsWithAction(items,
                                new PdfConvertListener(executor, items, passInput, keyPassInput, paperCombo, fontSizeInput,
                                fontInput, charsetCombo, properties, ext, dialog, job, path, fileSystem),
                                Dimens2.popup_item_height, null, 0, 0, true, Dimens.size10 * 3, true);
                        dialog.setCompact(false);
                        dialog.setAutoDismiss(false);
                        dialog.canceledOnTouch = false;
                        dialog.show();
                        break;
                    }
                case 13:
                    {
                        BrowseActivity owner1 = (BrowseActivity) executor.activity;
                        SignTask signTask = new SignTask(executor, properties, job, path, fileSystem, (byte) 0);
                        String title = ResourceStrings.get(R.string.choose);
                        OptionDialog dialog = new OptionDialog(owner1, title, null);
                        LinearLayout header = dialog.headerRow;
                        if (header != null) {
                            header.setOrientation(0);
                            ((LinearLayout) header.getParent()).setOrientation(1);
                        }
                        CheckBox schemeV1 = dialog.createCheckBox("SS1", 102, "V1", true, true, null, 0, Dimens.size10 * 7);
                        dialog.addToContainer(schemeV1, null);
                        CheckBox schemeV2 = dialog.createCheckBox("SS2", 103, "V2", FeatureFlags2.isNougatPlus(), true,
                                null, 0, Dimens.size10 * 7);
                        dialog.addToContainer(schemeV2, null);
                        CheckBox schemeV3 = dialog.createCheckBox("SS3", 104, "V3", FeatureFlags2.isNougatPlus(), true,
                                null, 0, Dimens.size10 * 7);
                        dialog.addToContainer(schemeV3, null);
                        if (!FeatureFlags2.isNougatPlus()) {
                            schemeV2.setVisibility(8);
                            schemeV3.setVisibility(8);
                        }
                        dialog.setItemsWithAction(Arrays.asList(new String[]{SigningKeys.defaultKey, SigningKeys.releaseKey,
                                "PLATFORM", "MEDIA", "SHARED", "TESTKEY"}),
                                new SigningOptionsListener(schemeV1, schemeV2, schemeV3, owner1, signTask),
                                Dimens2.popup_item_height, null, 0, 0, false, 0, false);
                        OptionDialog baseDialog = dialog;
                        baseDialog.setCompact(false);
                        baseDialog.show();
                        break;
                    }
                default:
                    break;
            }
        }
    }

    public final void navigatePath(String path, boolean backgroundTab, String filePath, boolean useStartFolder,
            boolean atEnd) {
        if (useStartFolder) {
            String startFolder = AppImpl.storage.getHomeFolder();
            if (!StringUtils.isEmpty(startFolder)) {
                path = startFolder;
            }
        }
        BrowseActivity browseActivity = activity;
        int position;
        if (atEnd) {
            position = browseActivity.getPager().getCount();
        } else {
            position = browseActivity.getPager().getFocusedPage() + 1;
        }
        browseActivity.addPage(position, path);
        browseActivity.getPager().setPage(backgroundTab, position);
        BrowseGridView holder = browseActivity.getCurrentGrid();
        if (backgroundTab) {
            holder.postDelayed(new CallbackNavigate(this, holder, filePath, (byte) 2), 200L);
            return;
        }
        new CallbackNavigate(this, holder, filePath, (byte) 2).run();
    }

    /** The drawer is pinned: it goes back to its place beside the page, which keeps its offset. */
    public final void syncDrawer() {
        MiDrawer drawer = this.drawer;
        if (drawer != null) {
            drawer.updateMainPageOffset();
        }
    }

    public final void toggleDrawer() {
        MiDrawer drawer = this.drawer;
        if (drawer != null && !AppImpl.storage.isFixedDrawer()) {
            boolean animate = !AppImpl.storage.isFixedDrawer();
            boolean pinned = drawer.targetOpen;
            int closed = 0;
            if ((pinned && drawer.animating ? 1 : 0) == 0 && !drawer.isOpen()) {
                if ((!drawer.targetOpen && drawer.animating ? 1 : closed) != 0 || drawer.isClosed()) {
                    drawer.animateDrawer(animate, true);
                    return;
                }
            } else {
                drawer.animateDrawer(animate, false);
            }
        }
    }

    public final void setupSwipeDrawer(View view) {
        MiDraggableListView list = this.drawerList;
        list.swipeEnabled = true;
        int[] menu = {IconRes.icon_swipe_delete, R.string.delete, IconRes.icon_swipe_edit, R.string.modify};
        MenuCreatorCallback creator = new MenuCreatorCallback(list, menu);
        list.setSwipeDirection(-1);
        list.setOnSwipeListener(new SwipeListener((byte) 19));
        list.setMenuCreator(creator);
        list.setOnMenuStateChangeListener(new MenuStateListener((byte) 17));
        list.setOnMenuItemClickListener(new BrowseStateListener(this));
        list.setRemoveMode(4);
        list.setScrollbarPosition(1);
        list.setDivider(ThemeUtils.getDrawable(IconRes.popup_list_divider, true, false));
        list.setSortListener(new BrowseStateListener(this));
        list.setOnItemClickListener(new ItemClickHandler2(this, (byte) 0));
        list.setOnItemLongClickListener(new DrawerItemLongClickListener(this));
        setupDrawerHeader(view, 0);
        List listeners = AppImpl.zipHelper.listeners;
        LogCallbackAdapter listener = this.dataListener;
        listeners.add(listener);
        listener.onProgress(14, 10);
    }

    public final void openPathOrNew(String path) {
        BrowseActivity browseActivity = activity;
        BrowseGridView[] grids = browseActivity.getPager().getGrids();
        int index = 0;
        for (BrowseGridView holder : grids) {
            if (VolumeRegistry.isUnderPath(holder.getIAdapter().path, path)) {
                browseActivity.getPager().setPage(false, index);
                selectTab(browseActivity.getPager().getFocusedPage(), null);
                applyTab(holder, null);
                return;
            }
            index++;
        }
        navigatePath(path, false, null, false, true);
    }

    public final void showSortMenu(BrowseGridView holder, View view, boolean popup) {
        long virtualType = FileStateTracker.categoryOf(holder.getIAdapter().path);
        ArrayList list = PathUtils.loadMenuItems(activity, R.menu.sort_menu);
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            ListEntry entry = (ListEntry) iterator.next();
            int itemId = entry.itemId;
            if (itemId != R.id.sort_name_asc && itemId != R.id.sort_name_desc && itemId != R.id.sort_type_asc
                    && itemId != R.id.sort_type_desc && itemId != R.id.sort_date_asc && itemId != R.id.sort_date_desc
                    && itemId != R.id.sort_shuffle) {
                if (itemId == R.id.sort_date_asc_deleted) {
                    if (virtualType != 4194304L) {
                        iterator.remove();
                    }
                    continue;
                }
                if (itemId == R.id.sort_options) {
                    if (virtualType == 68719476738L) {
                        iterator.remove();
                    }
                    entry.flag = true;
                    entry.title = StringUtils.appendLabel(entry, new StringBuilder(), "\u2026");
                }
                continue;
            }
            if (virtualType == 68719476738L) {
                iterator.remove();
            }
        }
        if (popup) {
            showPopupMenu(holder, list, view, null, null, false, 0, 0);
            return;
        }
        showSystemMenu(holder, list, R.string.sort, null, 0, 0);
    }

    public final void saveState() {
        ActionBarController controller = navigator;
        if (controller.isSearchActive()) {
            controller.clearFilterHighlight();
        }
        new WorkerThread(new HistorySaveTask(this, true)).start();
        boolean saveDefault = AppImpl.storage.isSaveTabsOnExit();
        BrowseActivity browseActivity = activity;
        if (saveDefault) {
            SettingsStore settings = AppImpl.storage;
            String path = browseActivity.getCurrentGrid().getIAdapter().path;
            SharedPreferences.Editor editor = settings.editor;
            editor.putString("default_folder", path);
            editor.commit();
            settings.defaultFolder = path;
            saveTabs();
        }
        exitPrimed = false;
        browseActivity.popup.dismiss();
        MiDrawer drawer = this.drawer;
        if (drawer != null && !AppImpl.storage.getDrawerOptions()[2]) {
            drawer.animateDrawer(false, false);
        }
    }

    public final void saveTabs() {
        BrowseActivity browseActivity;
        ArrayList paths = new ArrayList<>((browseActivity = activity).getPager().getCount());
        BrowseGridView[] grids = browseActivity.getPager().getGrids();
        for (BrowseGridView holder : grids) {
            paths.add(holder.getIAdapter().path);
        }
        SettingsStore settings = AppImpl.storage;
        String joined = TextUtils.join("\\", paths);
        SharedPreferences.Editor editor = settings.editor;
        editor.putString("tabs", joined);
        editor.commit();
        if (settings.tabs != null) {
            settings.tabs = paths;
        }
    }

    public final void applySelectionToTab(BrowseGridView holder, Set set, boolean removed, boolean filesOnly) {
        if (!holder.getIAdapter().needsRefresh && !(holder.getIAdapter() instanceof CursorPager) && set != null
                && set.size() > 0) {
            String path = holder.getIAdapter().path;
            int virtualIndex = VolumeRegistry.indexOfQueryText(path);
            int index = 0;
            boolean empty = true;
            int virtual;
            if (virtualIndex >= 0) {
                virtual = 1;
            } else {
                virtual = 0;
            }
            String parent = StringUtils.getParent(path);
            ArrayList changed = new ArrayList<>();
            int current;
            if (holder.getId() == activity.getCurrentGrid().getId()) {
                current = 1;
            } else {
                current = 0;
            }
            for (FileEntry7 fileEntry : (Set<FileEntry7>) set) {
                if (VolumeRegistry.isUnderPath(path, fileEntry.path)) {
                    if (removed && !filesOnly) {
                        holder.getIAdapter().needsRefresh = true;
                        refreshGrid(holder, true);
                        holder.setEmptyVisible(holder.getCount() == 0 ? true : index != 0);
                        return;
                    }
                    return;
                }
                if (virtual != 0 && !VolumeRegistry.isUnderPath(fileEntry.path, parent)) {
                    continue;
                }
                if (current != 0) {
                    changed.add(fileEntry);
                }
                if (virtual == 0 && !fileEntry.getParentPath().equals(path) || filesOnly && fileEntry.isDir) {
                    continue;
                }
                if (removed) {
                    holder.getIAdapter().removeItem(fileEntry);
                    continue;
                }
                holder.getIAdapter().addItem(fileEntry);
            }
            refreshGrid(holder, true);
            holder.setEmptyVisible(holder.getCount() != 0 ? false : empty);
            if (current != 0) {
                syncPoint(holder, holder.getFirstOffsetAndPosition(), false);
                if (changed.size() <= 0) {
                    return;
                }
                QueryState2 state;
                synchronized (tabStates) {
                    state = (QueryState2) tabStates.get(((FileEntry7) changed.get(0)).getParentPath());
                }
                if (state != null) {
                    List entries = state.items;
                    if (entries != null) {
                        if (removed) {
                            entries.removeAll(changed);
                            return;
                        }
                        int size = changed.size();
                        while (index < size) {
                            Object item = changed.get(index);
                            index++;
                            FileEntry7 fileEntry = (FileEntry7) item;
                            if (!entries.contains(fileEntry)) {
                                if (fileEntry.isDir) {
                                    fileEntry.size = 0L;
                                    fileEntry.flags &= ~4;
                                }
                                entries.add(fileEntry);
                            }
                        }
                    }
                }
            }
        }
    }

    public final void refreshPager() {
        BrowseActivity browseActivity = activity;
        browseActivity.popup.dismiss();
        ActionBarController controller = navigator;
        BrowseDrawerController host = controller.activityHost;
        controller.clearBottomBar();
        controller.clearMainBar();
        if (controller.mainBar) {
            if (host.activity.topBarOnly) {
                controller.updateBars(false);
            }
            controller.rebuildBars();
        } else {
            controller.updateBars(false);
        }
        host.activity.navButton.getLayoutParams().width = Dimens.barButtonWidth;
        MiDrawer drawer = this.drawer;
        if (drawer != null) {
            drawer.updateMainPageOffset();
        }
        if (browseActivity.getPager() != null) {
            MiPager pager = browseActivity.getPager();
            pager.relayout();
            BrowseGridView focused = pager.focusedGrid;
            if (focused != null) {
                focused.postDelayed(new DispatchRunnable(pager, (byte) 1), 300L);
            }
        }
        refreshAllGrids();
    }

    public final void saveOrCopy(HashSet set, int option, boolean shared, FileEntry7 fileEntry, boolean choose,
            boolean showChooser, boolean forceTemp) {
        int tempId = StringUtils.hash(ResourceStrings.getRaw(R.string.save_in_temp));
        if (!shared && fileEntry != null && set.size() == 1 && option == tempId) {
            refreshAllGrids();
            new FileOpenTask(activity, false, null, fileEntry, choose, showChooser, false, false, true, 0).run();
            return;
        }
        SharedPathResolver task = new SharedPathResolver(this, fileEntry, set, option, tempId, forceTemp, shared, choose, showChooser);
        TaskRunner.startWaiting(activity, true, true, task);
    }

    public final void addStorageBookmark(String path, int type, String name) {
        if (!StringUtils.isEmpty(path)) {
            FileEntry9 params = AppImpl.zipHelper.getEntry(14, path);
            String label = StringUtils.isEmpty(name)
                    ? StringUtils.sanitize(StringUtils.getName(ThreadUtils.getDisplayPath(path, false), false, false))
                    : name;
            if (params == null) {
                if (AppImpl.zipHelper.insertEntry(14, path, label, type == 4 ? "usb" : "ext", "", type == 4 ? "usb=1" : "") != null) {
                    String linkPath = StringUtils.join(AppImpl.storage.getHomeFolder(), label + ".lnk");
                    if (!EncryptionChecker.get(linkPath).exists(linkPath)) {
                        updateDrawerItem(ThreadUtils.createMountEntry(path, type, label), true);
                        UriDatabase.createFromPath(label, path);
                        return;
                    }
                }
            } else if (params != null) {
                params.label = label;
                AppImpl.zipHelper.syncEntry(params, true);
            }
        }
    }

    public final void shareFiles(HashSet set, String path) {
        boolean onStorage = !AppImpl.volumeRegistry.isRestrictedPath(path, true);
        int option = 0;
        if (onStorage) {
            saveOrCopy(set, 0, true, null, false, false, false);
            return;
        }
        boolean localPath = StringUtils.isLocalPath(path);
        BrowseActivity browseActivity = activity;
        if (!localPath && !FileStateTracker.isContentMixUri(path)) {
            HashMap registry = CloudSchemeRegistry.cache;
            int type = CloudSchemeRegistry.getCloudId(new ErrorReporter2(path));
            if (type == 53) {
                ToastUtils.showError(R.string.failed);
                return;
            }
            AlgorithmId algorithm = CloudSchemeRegistry.getProvider(type);
            boolean remote;
            if (!StringUtils.isLocalPath(path) && !ItemUtils.isLanPath(path)) {
                remote = true;
            } else {
                remote = false;
            }
            HashMap cache = EncryptionChecker.instances;
            boolean localRoot = EncryptionChecker.matchesWithName(path, EncfsExplorer.pattern)
                || EncryptionChecker.matchesEmptyName(path, EncfsExplorer.pattern);
            boolean remoteRoot = EncryptionChecker.matchesWithName(path, GocryptFsExplorer.pattern)
                || EncryptionChecker.matchesEmptyName(path, GocryptFsExplorer.pattern);
            int[] options;
            chooseOptions: {
                if (!localRoot && !remoteRoot) {
                    Iterator iterator = set.iterator();
                    do {
                        if (!iterator.hasNext()) {
                            options = new int[]{R.string.save_in_temp, R.string.public_link};
                            break chooseOptions;
                        }
                    } while (!((FileEntry7) iterator.next()).isDir);
                    options = new int[]{R.string.public_link};
                } else {
                    options = new int[]{R.string.save_in_temp};
                }
            }
            if (options.length == 1) {
                int only = options[0];
                int saveInTemp = R.string.save_in_temp;
                if (only == saveInTemp) {
                    option = saveInTemp;
                } else if (algorithm != null && algorithm.isPublic) {
                    option = R.string.public_link;
                } else if (remote) {
                    option = 1;
                }
                saveOrCopy(set, option >= 1000 ? StringUtils.hash(ResourceStrings.getRaw(option)) : option, true, null,
                        false, false, true);
                return;
            }
            BaseDialog dialog = new MessageDialog(browseActivity, ResourceStrings.get(R.string.share), null, 0);
            browseActivity.trackDialog(dialog);
            CheckGroup group = dialog.addRadioGroup("SHARE_NET", null, true, options);
            dialog.positiveListener = new ShareListener(this, set, group, algorithm, remote, (byte) 0);
            dialog.setPositiveButton(R.string.confirm);
            dialog.show();
            return;
        }
        if (AbstractFileSystem.checkAccess(browseActivity, (FileEntry7) set.iterator().next(), new ShareTask(this, set, (byte) 1))) {
            return;
        }
        IntentHelper.shareFilesBatch(browseActivity, set);
    }

    public final void removeDialogs() {
        navigator.showSelectionMenu();
    }

    /**
     * Takes the lock off a storage whose key was given this session (DialogClickHandler2 kind 1):
     * its "locked#" secret is decrypted with the key kept in AppImpl.allowedPatterns and stored
     * plain. A storage that is not locked, or whose key is not known, is left as it is.
     */
    public final void unlockFolder(FileEntry9 storage) {
        String token = storage.shared;
        String key = (String) AppImpl.allowedPatterns.get("" + storage.source);
        if (token == null || !token.startsWith("locked#") || key == null) {
            return;
        }
        storage.shared = PathUtils.decryptWithPassword(token.substring(7), PathUtils.decryptWithDefault(key, true));
        AppImpl.zipHelper.updateEntry(storage);
    }

    public final void updateDrawerList(MiDraggableListView view, InterruptibleThread worker) {
        MenuItemAdapter inputAdapter = view.getInputAdapter();
        ArrayList mounts = ThreadUtils.listMounts(true, true, true,
                AppImpl.storage.getDrawerOptions()[6] && inputAdapter == null);
        if (!ThreadUtils.isCancelled(worker)) {
            scheduleRefresh(mounts);
            if (!ThreadUtils.isCancelled(worker)) {
                if (AppImpl.storage.getDrawerOptions()[4]) {
                    Collections.reverse(mounts);
                }
                DrawerListTask task = new DrawerListTask(this, inputAdapter, mounts, view, (byte) 4);
                uiHandler.post(task);
            }
        }
    }

    public final void refreshTab(BrowseGridView holder) {
        BaseFileModel adapter = holder.getIAdapter();
        int itemCount = adapter.getItemCount();
        int selectedCount = adapter.getSelectedCount();
        FileWriteCommand callback = new FileWriteCommand(this, adapter, (byte) 1);
        if (navigator.isMainBar() && itemCount == selectedCount) {
            if (countItems() > selectedCount) {
                adapter.confirming = true;
                adapter.clearSelection();
                adapter.confirming = false;
                callback.test(new Object[0]);
                return;
            }
            resetGridSelection(false);
            setFileModel(adapter);
            return;
        }
        setupActionBar();
        adapter.confirming = true;
        SelectAllTask task = new SelectAllTask(adapter, (byte) 3);
        if (adapter.checkLargeSelection(activity, task, callback)) {
            return;
        }
        task.test(new Object[0]);
        callback.test(new Object[0]);
    }

    public final void refreshDrawerList() {
        MenuItemAdapter inputAdapter = drawerList.getInputAdapter();
        scheduleRefresh(ThreadUtils.listMounts(true, true, true,
                AppImpl.storage.getDrawerOptions()[6] && inputAdapter == null));
    }

    public final void scheduleRefresh(List list) {
        if (FeatureFlags2.sdkInt() >= 25) {
            Handler handler = this.delayHandler;
            if (handler == null) {
                handler = AppContext.mainHandler();
                this.delayHandler = handler;
            }
            if (partRunnable != null) {
                handler.removeCallbacks(partRunnable);
            }
            partRunnable = new TaskDispatcher(this, list, (byte) 23);
            this.delayHandler.postDelayed(partRunnable, 700L);
        }
    }

    public final void refreshAllGrids() {
        for (BrowseGridView holder : activity.getPager().getGrids()) {
            holder.resetLayout();
            layoutAdapter(holder, true, null);
            if (!holder.getIAdapter().needsRefresh) {
                holder.markVisibleDirty(false);
            }
        }
    }

    public final void refreshMatching(String path, boolean onlyPlain) {
        for (BrowseGridView holder : activity.getPager().getGrids()) {
            BaseFileModel adapter = holder.getIAdapter();
            String currentPath = adapter.path;
            if (!adapter.needsRefresh && (StringUtils.isLocalPath(currentPath)
                    && (!onlyPlain || VolumeRegistry.indexOfQueryText(currentPath) < 0
                    && (adapter.getFileSystem() == null || !adapter.getFileSystem().isEncrypted(null)))
                    && (path == null || VolumeRegistry.isUnderPath(currentPath, path)) || FileStateTracker.isContentMixUri(currentPath))) {
                openPath(holder, null);
            }
        }
    }

    public final void deleteFiles(HashSet set) {
        try {
            if (taskQueue == null) {
                taskQueue = new RecycleHelper((byte) 1);
            }
            ArrayList paths = RecycleHelper.collect(set);
            resetGridSelection(false);
            TaskRunner.startWaiting(activity, true, true, new TrashRestoreTask(this, paths));
        } catch (Throwable e) {
            Logger3.error("HUB", StringUtils.stackTrace(e));
            ToastUtils.showError(R.string.failed);
        }
    }

    public final void selectPage(boolean smoothScroll, int position) {
        activity.getPager().setPage(smoothScroll, position);
        selectTab(position, null);
    }

    public final FileEntry7 getFileForResult(BrowseGridView holder, int position, boolean multiple, VarargsPredicate callback) {
        MiDrawer drawer = this.drawer;
        if (drawer != null && !drawer.isClosed() && !AppImpl.storage.isFixedDrawer()) {
            return null;
        }
        BaseFileModel adapter = holder.getIAdapter();
        FileEntry7 fileEntry = adapter.getItem(position);
        if (fileEntry == null) {
            Logger3.error("HUB", "File null!!!");
            return null;
        }
        setupActionBar();
        List selected = new ArrayList<>(adapter.selected);
        boolean contains = selected.contains(fileEntry);
        if (!multiple || !contains) {
            FileEntry7 item = adapter.getItem(position);
            boolean isSelected;
            synchronized (adapter.selected) {
                isSelected = adapter.selected.contains(item);
            }
            adapter.toggleSelect(item, isSelected);
            adapter.notifyItemChanged(position);
        }
        FileWriteCommand task = new FileWriteCommand(this, adapter, (byte) 2);
        if (multiple && !contains && selected.size() >= 1) {
            adapter.runOrConfirm(activity, task);
            return fileEntry;
        }
        task.test(new Object[]{Boolean.FALSE});
        return fileEntry;
    }

    public final void applyTab(BrowseGridView holder, String filePath) {
        BaseFileModel adapter = holder.getIAdapter();
        if (adapter != null) {
            adapter.needsRefresh = false;
        }
        exitPrimed = false;
        holder.lastPath = null;
        navigator.scheduleAdapterUpdate(holder, false);
        ((ThumbnailLoader) AppImpl.secondaryReporter.loader).paused.set(false);
        activity.refreshGrid(holder, filePath);
    }

    public final void updateItemFlag(String path, int attribute, boolean value) {
        grids: for (BrowseGridView holder : activity.getPager().getGrids()) {
            if (!ItemUtils.isSpecial(holder.getIAdapter().path)) {
                ArrayList items = holder.getIAdapter().getItems();
                int size = items.size();
                int index = 0;
                FileEntry7 fileEntry;
                do {
                    if (index >= size) {
                        continue grids;
                    }
                    Object item = items.get(index);
                    index++;
                    fileEntry = (FileEntry7) item;
                } while (!path.equals(fileEntry.path));
                fileEntry.changed = true;
                if (attribute != 3) {
                    if (attribute != 5) {
                        if (attribute == 14) {
                            fileEntry.setPinned(value);
                        }
                    } else {
                        fileEntry.marked = value;
                    }
                } else {
                    fileEntry.hidden = value;
                    if (value && !AppImpl.zipHelper.shouldShowPath(holder.getIAdapter().path)) {
                        holder.getIAdapter().removeItem(fileEntry);
                    }
                }
                holder.refreshAdapter();
            }
        }
        QueryState2 state;
        synchronized (tabStates) {
            state = (QueryState2) tabStates.get(StringUtils.getParent(path));
        }
        if (state != null) {
            List entries = state.items;
            if (entries != null) {
                Iterator iterator = entries.iterator();
                FileEntry7 fileEntry;
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }
                    fileEntry = (FileEntry7) iterator.next();
                } while (!path.equals(fileEntry.path));
                if (attribute != 3) {
                    if (attribute != 5) {
                        if (attribute != 14) {
                            return;
                        }
                        fileEntry.setPinned(value);
                        return;
                    }
                    fileEntry.marked = value;
                    return;
                }
                fileEntry.hidden = value;
                if (value && !AppImpl.zipHelper.shouldShowPath(StringUtils.getParent(path))) {
                    iterator.remove();
                }
            }
        }
    }

    public final void updateBars(boolean show) {
        navigator.updateBars(show);
    }

    public final void showAddMenu(BrowseGridView holder, View view, boolean popup) {
        ArrayList list = PathUtils.loadMenuItems(activity, R.menu.add_menu);
        BaseFileModel adapter = holder.getIAdapter();
        String path = adapter.path;
        int encryptedOrRoot;
        if (adapter.getFileSystem() != null) {
            if (!adapter.getFileSystem().isEncrypted(null)) {
                AbstractFileSystem fileSystem = adapter.getFileSystem();
                if (!(fileSystem instanceof LocalStorageRoot)) {
                    AbstractFileSystem fileSystem1 = adapter.getFileSystem();
                    if (!(fileSystem1 instanceof RemoteStorageRoot)) {
                        encryptedOrRoot = 0;
                    } else {
                        encryptedOrRoot = 1;
                    }
                } else {
                    encryptedOrRoot = 1;
                }
            } else {
                encryptedOrRoot = 1;
            }
        } else {
            encryptedOrRoot = 0;
        }
        boolean localPath = StringUtils.isLocalPath(path);
        boolean special = ItemUtils.isSpecial(path);
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            ListEntry entry = (ListEntry) iterator.next();
            int itemId = entry.itemId;
            if (itemId == R.id.menu_encrypted) {
                if (encryptedOrRoot == 0 && !special) {
                    continue;
                }
                iterator.remove();
                continue;
            }
            if (itemId == R.id.menu_keystore) {
                if (localPath && !special) {
                    continue;
                }
                iterator.remove();
                continue;
            }
            if (itemId == R.id.menu_symlink) {
                if (special) {
                    iterator.remove();
                    continue;
                }
                entry.title = ResourceStrings.get(R.string.shortcut);
                continue;
            }
            if (itemId != R.id.menu_folder && itemId != R.id.menu_file_empty && itemId != R.id.menu_dotfile) {
                if (itemId == R.id.menu_storage || itemId != R.id.menu_add_doc
                        || FeatureFlags2.supportsDocuments() && !special) {
                    continue;
                }
                iterator.remove();
                continue;
            }
            if (special) {
                iterator.remove();
            }
        }
        if (popup) {
            showPopupMenu(holder, list, view, null, null, false, 0, 0);
            return;
        }
        showSystemMenu(holder, list, R.string.add, null, 0, 0);
    }

    public final void updateTabPoint(BrowseGridView holder) {
        syncPoint(holder, holder.getFirstOffsetAndPosition(), false);
    }

    public final void openCreatedEntry(String path, boolean isDir, boolean scan) {
        BrowseActivity browseActivity = activity;
        BrowseGridView holder = browseActivity.getCurrentGrid();
        FileEntry7 fileEntry = FileEntry7.create(path, "", EncryptionChecker.get(path), isDir);
        if (holder.getIAdapter() != null) {
            removeCachedTab(holder.getIAdapter().path);
        }
        if (scan) {
            FileStateTracker.addMedia(fileEntry, false);
        }
        browseActivity.getCurrentGrid().postDelayed(new RenameTask(this, holder, fileEntry, (byte) 7),
                !AppImpl.storage.isFixedDrawer() && AppImpl.storage.isAnimations() ? 100L : 10L);
    }

    public final void showLockDialog(BrowseGridView holder, boolean force) {
        String path = holder.getIAdapter().path;
        FileEntry9 lock = AppImpl.zipHelper.findEntry(path);
        int titleId = lock != null ? R.string.unlock : R.string.lock;
        Logger3.info("HUB", lock != null ? "Unlock" : "Lock");
        String title = ResourceStrings.get(titleId);
        BrowseActivity browseActivity = activity;
        MessageDialog dialog = new MessageDialog(browseActivity, title, null, 0);
        browseActivity.trackDialog(dialog);
        dialog.canceledOnTouch = false;
        int trusted;
        int clearable;
        boolean hasLock;
        if (lock != null) {
            FileEntry9 bookmark = AppImpl.zipHelper.getEntry(14, StringUtils.toPath(lock.source));
            hasLock = bookmark != null && !StringUtils.isEmpty(bookmark.shared);
            String deviceHash = HashUtils.hashBytes("MD5", StringUtils2.getBytesOrNull(StringUtils.mix(AppUtils2.deviceIdHash(), KeyConstants.deviceSalt), Charsets.DEFAULT));
            trusted = bookmark != null && !StringUtils.isEmpty(bookmark.shared) && deviceHash.equals(lock.shared) ? 1 : 0;
            if (bookmark != null && !StringUtils.isEmpty(bookmark.shared) && bookmark.shared.startsWith("locked#")) {
                clearable = 0;
            } else {
                clearable = 1;
            }
            if (clearable != 0) {
                trusted = 1;
            }
            if (force) {
                hasLock = true;
            }
        } else {
            clearable = 0;
            hasLock = false;
            trusted = 0;
        }
        boolean useFingerprint;
        if (trusted != 0 && AbstractBase.isAvailable() && AbstractBase.isEnabled()) {
            useFingerprint = true;
        } else {
            useFingerprint = false;
        }
        boolean showKeyInput = !force;
        boolean fingerprintOnly;
        if (!force && useFingerprint) {
            fingerprintOnly = true;
        } else {
            fingerprintOnly = false;
        }
        AlertDialogBuilder pane = createRowView(browseActivity, dialog, useFingerprint, fingerprintOnly);
        int enterKey = R.string.enter_key;
        MiEditText keyInput = dialog.addInput(enterKey, ResourceStrings.get(enterKey), true, 129, null, null, null, -1,
                -1, false, -1, null, false, false);
        if (useFingerprint && hasLock && !force) {
            keyInput.setVisibility(4);
            dialog.setCompact(false);
        }
        CheckBox clearBox = clearable != 0 ? dialog.addCheckBoxResWithListener(R.string.clear_lock, false, null) : null;
        pane.setup(showKeyInput, useFingerprint, new FingerprintCallback(keyInput, dialog, (byte) 1), hasLock);
        KeyPromptClickListener listener = new KeyPromptClickListener(this, lock, keyInput, pane, clearBox, path, holder, dialog);
        BaseDialog baseDialog = dialog;
        baseDialog.positiveListener = listener;
        baseDialog.setPositiveButton(R.string.ok);
        baseDialog.setAutoDismiss(true);
        if (!fingerprintOnly) {
            baseDialog.show();
        }
    }

    public final void showNewFolderDialog(BrowseGridView holder, AbstractFileSystem fileSystem, String path,
            FinishCallback callback) {
        boolean local;
        if (AppImpl.volumeRegistry.isRestrictedPath(path, true) && !(fileSystem instanceof NetFileSystem)) {
            local = false;
        } else {
            local = true;
        }
        String defaultName = ResourceStrings.get(R.string.new_folder_name);
        String title = ResourceStrings.get(R.string.folder);
        BrowseActivity browseActivity = activity;
        MessageDialog dialog = new MessageDialog(browseActivity, title, null, 0);
        browseActivity.trackDialog(dialog);
        dialog.setPositiveButton(R.string.add);
        dialog.setAutoDismiss(true);
        dialog.canceledOnTouch = false;
        dialog.addInputTo(R.string.enter_name, 16385, defaultName,
                !ItemUtils.isRootPath(path) && FeatureFlags2.isRecentApi() && !AppImpl.volumeRegistry.isRestrictedPath(path, false)
                ? BaseDialog.strictNameFilters() : BaseDialog.fileNameFilters(), 0, defaultName.length(), true, true);
        dialog.startRow();
        int permissions = R.string.permissions;
        String permissionsLabel = ResourceStrings.get(permissions);
        String mode = local ? "755" : "770";
        dialog.addInput(permissions, permissionsLabel, local, 2, mode, new InputFilter[]{new InputFilter.LengthFilter(4)},
                "01234567", -1, -1, false, -2, null, true, false);
        MiEditText countInput = dialog.addLimitedInput(R.string.clone, 5, Dimens.size10 * 10, "1");
        dialog.currentRow = null;
        dialog.positiveListener = new NewFolderListener(this, countInput, local, dialog, path, holder, callback);
        dialog.setOnDismissListener(new DismissHandler(this, (byte) 0));
        dialog.setCancelable(false);
        dialog.showDialog(false);
    }

    public final int syncSelection(Set set, boolean append, boolean filesOnly) {
        int taskId = startTask(set, 2, append, false);
        BrowseGridView[] grids = activity.getPager().getGrids();
        for (BrowseGridView holder : grids) {
            applySelectionToTab(holder, set, true, filesOnly);
        }
        postTaskCount(taskId);
        return taskId;
    }

    public final void showSystemMenu(BrowseGridView holder, ArrayList list, int titleId, ClickHandler handler,
            int iconId, int textId) {
        String title = ResourceStrings.get(titleId);
        BrowseActivity browseActivity = activity;
        OptionDialog dialog = new OptionDialog(browseActivity, title, null);
        if (handler == null) {
            dialog.setSimpleItems((ListEntry[]) list.toArray(new ListEntry[0]), new DialogItemClickListener(this, dialog, holder, list));
        } else {
            dialog.setItemsWithAction(list,
                    new HeaderMenuListener(this, handler, titleId, list, holder, dialog), 0, handler, iconId, textId, false, 0, false);
        }
        dialog.setOnDismissListener(new EmptyDismissListener((byte) 3));
        dialog.setShowTitle(false);
        dialog.setCompact(false);
        dialog.show();
    }

    public final void runTaskOn(int taskId, BrowseGridView holder) {
        runTask(holder.getIAdapter().path, holder.getIAdapter().getFileSystem(), taskId);
    }

    public final void updateEntry(FileEntry7 fileEntry, boolean remove) {
        String parent = fileEntry.getParentPath();
        BrowseActivity browseActivity = activity;
        if (browseActivity.getCurrentGrid() != null) {
            for (BrowseGridView holder : browseActivity.getPager().getGrids()) {
                BaseFileModel adapter = holder.getIAdapter();
                String path = adapter.path;
                if (parent.equals(path) || path.startsWith("/data/data/")
                        && parent.equals(path.replace("/data/data/", "/data/user/0/"))) {
                    int count = holder.getCount();
                    int position;
                    if (remove) {
                        position = adapter.removeItem(fileEntry);
                    } else {
                        position = adapter.addItem(fileEntry);
                    }
                    if (!(adapter instanceof CursorPager) && position >= 0) {
                        if (holder.getCount() != count) {
                            if (remove) {
                                adapter.notifyItemRemoved(position);
                            } else {
                                adapter.notifyItemInserted(position);
                            }
                        } else if (!remove) {
                            adapter.notifyItemChanged(position);
                        }
                    }
                    holder.setEmptyVisible(holder.getCount() == 0);
                }
            }
        }
    }

    public final void postOpen(BaseFileModel adapter, FileEntry7 fileEntry) {
        HashSet set = new HashSet<>();
        CallerInfo state = adapter.currentInfo;
        FileEntry7 target = state != null && !fileEntry.path.equals(state.path) ? FileUtils.entryForPath(fileEntry.path) : fileEntry;
        RenameTask task = new RenameTask(this, target, set, (byte) 11);
        activity.runOnUiThread(task);
    }

    public final void refreshOthers(BrowseGridView current) {
        BrowseGridView[] grids = activity.getPager().getGrids();
        int afterCurrent = 0;
        for (BrowseGridView grid : grids) {
            if (current.getId() == grid.getId()) {
                openPath(grid, null);
                afterCurrent = 1;
            } else {
                if (MiPager.isDualPanel() && afterCurrent != 0) {
                    openPath(grid, null);
                } else if (!FileStateTracker.isContentMixUri(grid.getIAdapter().path)) {
                    BaseFileModel adapter = grid.getIAdapter();
                    adapter.needsRefresh = true;
                    adapter.notifyDataSetChanged();
                    adapter.needsRefresh = true;
                }
                afterCurrent = 0;
            }
        }
    }

    public final void updateCachedEntry(FileEntry7 fileEntry, boolean remove) {
        QueryState2 state;
        synchronized (tabStates) {
            state = (QueryState2) tabStates.get(fileEntry.getParentPath());
        }
        if (state != null) {
            List entries = state.items;
            if (entries != null) {
                if (remove) {
                    entries.remove(fileEntry);
                } else if (!entries.contains(fileEntry)) {
                    if (fileEntry.isDir) {
                        fileEntry.size = 0L;
                        fileEntry.flags &= ~4;
                    }
                    entries.add(fileEntry);
                }
            }
        }
        if (remove && fileEntry.isDir) {
            removeCachedTab(fileEntry.path);
        }
    }

    public final void postTaskCount(int taskId) {
        navigator.updateOverflow(false, taskId);
    }

    public final void syncPoint(BrowseGridView holder, Point point, boolean animate) {
        navigator.updateCountLabel(holder, point, animate);
    }

    public final void setViewMode(BrowseGridView holder, int mode, KeyTypeInfo style) {
        if (mode != style.type || AppImpl.storage.isViewResetZoom()) {
            if (AppImpl.storage.isViewResetZoom()) {
                style = new KeyTypeInfo(mode);
            } else {
                float scale = SharedState2.scale;
                KeyTypeInfo next = new KeyTypeInfo(mode);
                String saved = AppImpl.storage.getString("VIEW-MODE-" + mode, null);
                if (!StringUtils.isEmpty(saved)) {
                    String[] parts = StringUtils.split(saved, 2, "\\|");
                    if (parts.length == 2) {
                        next.count = AppContext.parseInt(0, parts[0]);
                        next.depth = AppContext.parseInt(0, parts[1]);
                    }
                }
                AppImpl.storage.putString("VIEW-MODE-" + style.type, style.count + "|" + style.depth);
                style = next;
            }
        }
        boolean resetZoom = AppImpl.storage.isViewResetZoom();
        AppImpl.mediaIndex.reset();
        ((ThumbnailLoader) AppImpl.secondaryReporter.loader).paused.set(true);
        holder.saveViewStyle(style, resetZoom);
        holder.updateStyle(style, false);
        ((ThumbnailLoader) AppImpl.secondaryReporter.loader).paused.set(false);
        GridRefreshTask task = new GridRefreshTask(this, holder, (byte) 0);
        uiHandler.post(task);
    }

    public final void showAddStorageMenu(ListEntry entry) {
        BrowseActivity browseActivity = activity;
        if (entry != null) {
            String path = (String) (entry.getDataAt(1) != null ? entry.getDataAt(1) : entry.getDataAt(0));
            FileEntry9 params = AppImpl.zipHelper.getEntry(14, path);
            if (params == null) {
                ToastUtils.show(browseActivity, R.string.failed, 0, false);
                return;
            }
            AlgorithmId algorithm = CloudSchemeRegistry.getProvider(CloudSchemeRegistry.getCloudId(params.source));
            String resolved;
            if (algorithm != null) {
                String extra = params.content;
                int type = algorithm.code;
                ErrorReporter2 address = algorithm.parser;
                HashMap cache = EncryptionChecker.instances;
                resolved = EncryptionChecker.createBackend(StringUtils.toPath(address), type, true, "", true, null, false, false,
                        300L, null, false, null, "", 60, false, null, false).optionsText(extra);
            } else {
                resolved = "";
            }
            showStorageDialog(params, algorithm, entry, resolved);
            return;
        }
        boolean noVariant = StringUtils.isEmpty(PackageUtils.getVariant());
        BaseActivity none = null;
        if (!noVariant && AppContext.supportedVariants.contains(PackageUtils.getVariant())) {
            ArrayList list = PathUtils.loadMenuItems(browseActivity, R.menu.net_list);
            int teraboxId = R.id.menu_net_terabox;
            list.remove(new ListEntry(teraboxId));
            if (FeatureFlags2.isNougatPlus() && FeatureFlags2.isNougatPlus()) {
                AtomicBoolean otgAvailable = new AtomicBoolean(AppImpl.storage.isCustomUsbOtg());
                if (otgAvailable != null && otgAvailable.get()) {
                    Drawable drawable = ThemeUtils.getDrawable(IconRes.file_icon_drawer_usb, false, false);
                    StringBuilder builder = new StringBuilder();
                    String label = ErrorUtils.appendInt(R.string.doc_provider, " (USB OTG,)\u2026", builder);
                    list.add(0, new ListEntry(126, drawable, label));
                }
            }
            String title = ResourceStrings.get(R.string.add_storage);
            OptionDialog dialog = new OptionDialog(browseActivity, title, null);
            dialog.setGridItems(list, new ItemClickListener(this, list, (byte) 2), 0, false, Dimens.size10 * 4);
            dialog.setCompact(false);
            dialog.show();
            return;
        }
        BaseActivity current = AppContext.mainActivity;
        if ((current != null ? current : null) != null) {
            (current != null ? current : none).finishSafely();
        }
    }

    public final void canOpen(int taskId, LinkedHashSet set) {
        String title = ResourceStrings.get(R.string.path);
        String initialPath = ChoiceDialog.getLastPath();
        BrowseActivity browseActivity = activity;
        ChoiceDialog dialog = new ChoiceDialog(browseActivity, title, initialPath, true, false, null);
        activity.trackDialog(dialog);
        dialog.positiveListener = new ChoiceClickListener(this, dialog, taskId, set);
        dialog.setNeutralButton(R.string.add, new ClickHandler(this, dialog, (byte) 8));
        dialog.setPositiveButton(R.string.ok);
        dialog.showDialog(false);
    }

    public final void runTask(String path, AbstractFileSystem fileSystem, int taskId) {
        if (ItemUtils.isSpecial(path)) {
            Integer notPossible = R.string.not_possible;
            ToastUtils.show(activity, notPossible, 0, false);
            return;
        }
        AppContext.mainHandler().postDelayed(new TaskStarter(this, taskId, path, fileSystem), 70L);
    }

    public final void showHistory(MiDraggableListView view) {
        historyChanged = false;
        boolean fromBottom = AppImpl.storage.getDrawerOptions()[4];
        AbsListView list = this.drawerList;
        if (!fromBottom) {
            list.setStackFromBottom(false);
        } else {
            list.setStackFromBottom(true);
        }
        List items = new ArrayList<>();
        NamedFlag[] entries = (NamedFlag[]) bookmarkEntries.toArray(new NamedFlag[0]);
        for (int index = entries.length - 1; index >= 0; index--) {
            NamedFlag entry = entries[index];
            String displayPath = ThreadUtils.getDisplayPath(entry.name, false);
            String name = StringUtils.getName(displayPath, false, false);
            Object[] args = {entry.name};
            items.add(new ListEntry(index, null, name, displayPath, args));
        }
        if (AppImpl.storage.getDrawerOptions()[4] && AppImpl.storage.isReverseHistory()) {
            Collections.reverse(items);
        }
        BrowseActivity browseActivity = activity;
        MenuItemAdapter adapter = new MenuItemAdapter(browseActivity, items, 0, 1);
        applyItemStyle(adapter);
        view.setDraggable(false);
        view.setAdapter(adapter);
        view.notifyLoaded(false);
    }

    public final int startTask(Set set, int operation, boolean append, boolean keepSelection) {
        resetGridSelection(keepSelection);
        return AppImpl.cacheManager.addTask(set, operation, null, null,
                append);
    }

    public final void addHistory(String path, AbstractFileSystem fileSystem, boolean isDir) {
        if (AppImpl.storage.hasRecent() && !(fileSystem instanceof LocalStorageRoot)
                && !(fileSystem instanceof RemoteStorageRoot)
                && (!(fileSystem instanceof ArchiveFileSystem2) && !(fileSystem instanceof ArchiveProvider)
                || StringUtils.isEmpty(fileSystem.getPassword()))) {
            NamedFlag entry = new NamedFlag(path, isDir);
            bookmarkEntries.add(entry);
            historyChanged = true;
        }
    }

    public final void onDrawerAction(ListEntry entry, int action) {
        BrowseActivity browseActivity = activity;
        if (action != 0) {
            if (action != 1) {
                if (action == 2) {
                    navigatePath((String) entry.getDataAt(0), true, null, false, false);
                    return;
                }
            } else if (entry != null) {
                MiDrawer drawer = this.drawer;
                if (drawer != null && !AppImpl.storage.isFixedDrawer()) {
                    drawer.animateDrawer(true, false);
                }
                browseActivity.getCurrentGrid().postDelayed(new TaskDispatcher(this, entry, (byte) 22), 150L);
                return;
            }
            return;
        }
        String path = entry.getDataAt(1) != null ? (String) entry.getDataAt(1) : (String) entry.getDataAt(0);
        FileEntry9 params = AppImpl.zipHelper.getEntry(14, path);
        BrowseGridView holder = browseActivity.getCurrentGrid();
        BaseDialog dialog = new MessageDialog(browseActivity, ResourceStrings.get(R.string.remove),
                ResourceStrings.get(R.string.are_you_sure), 0);
        browseActivity.trackDialog(dialog);
        dialog.positiveListener = new ConfirmListener(this, entry, params, holder, (byte) 1);
        dialog.setPositiveButton(R.string.yes);
        dialog.setNegativeButton(R.string.no);
        dialog.setAutoDismiss(true);
        dialog.show();
    }

    public final boolean handleSelectionIntent(HashSet set) {
        BrowseActivity browseActivity = activity;
        Activity owner = browseActivity;
        int pickMode = browseActivity.pickMode;
        boolean handled = true;
        int zero = 0;
        pick: {
            if (pickMode == 3) {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    Uri uri = IoUtils.fileUri(((FileEntry7) set.iterator().next()).path);
                    ViewUtils.setDataWithGrant(intent, uri);
                    ViewUtils.addReadPermission(intent);
                    Logger3.debug("HUB", "Return dir > " + uri);
                    finishWithResult(intent);
                } catch (Throwable e) {
                    ToastUtils.show(browseActivity, StringUtils.errorMessage(e), 0, false);
                }
            } else if (pickMode == 8) {
                for (FileEntry7 fileEntry : (HashSet<FileEntry7>) set) {
                    if (fileEntry.category == 16384L) {
                        int target = FeatureFlags2.supportsDocuments() ? 3 : zero;
                        int which = target;
                        new WorkerThread(() -> ImageUtils.requestThumbnail(fileEntry, which, owner, null)).start();
                        browseActivity.setResult(-1);
                        browseActivity.finishSafely();
                        break pick;
                    }
                }
                handled = false;
            } else if (pickMode == 1 || pickMode == 2 || pickMode == 9) {
                if (FeatureFlags2.prefersContentPick() && browseActivity.pickMode != 9) {
                    returnPickedFiles(set, false);
                } else if (FeatureFlags2.isNougatPlus() && browseActivity.pickMode != 9) {
                    BaseDialog dialog = new MessageDialog(browseActivity, ResourceStrings.get(R.string.select), null, 0);
                    browseActivity.trackDialog(dialog);
                    int remembered;
                    if (FeatureFlags2.isLegacyPick()) {
                        remembered = 0;
                    } else {
                        remembered = AppContext.parseInt(-1, AppImpl.storage.getString("PICK_FILE_REMEMBER", "-1"));
                    }
                    MiCombo combo = dialog.addComboArray(R.string.type, Math.max(0, remembered),
                            new String[]{"CONTENT URI", "FILE PATH"}, -1, false, null, false);
                    if (remembered >= 0) {
                        returnPickedFiles(set, remembered == 1 ? true : zero != 0);
                    } else {
                        dialog.positiveListener = new ConfirmListener(this, combo, dialog, set, (byte) 4);
                        dialog.addCheckBoxRes(R.string.remember, Dimens.size10);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setAutoDismiss(false);
                        dialog.canceledOnTouch = false;
                        dialog.show();
                    }
                } else {
                    returnPickedFiles(set, browseActivity.pickMode != 9 ? true : zero != 0);
                }
            } else if (pickMode == 4 || pickMode == 5 || pickMode == 6) {
                try {
                    FileEntry7 fileEntry = (FileEntry7) set.iterator().next();
                    String realPath = fileEntry.getScanPath();
                    Uri uri = FileStateTracker.getContentUri(fileEntry.category, realPath);
                    if (uri == null) {
                        uri = FileProvider.buildUri(fileEntry);
                    }
                    if (uri == null) {
                        uri = RingtoneHelper.getUri(browseActivity, fileEntry.path, browseActivity.pickMode);
                    }
                    if (uri != null) {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        ViewUtils.setDataAndType(intent, uri, fileEntry.getMimeType(), true);
                        intent.putExtra("android.intent.extra.ringtone.PICKED_URI", uri);
                        Logger3.debug("HUB", "Return > " + uri);
                        finishWithResult(intent);
                    } else {
                        ToastUtils.show(browseActivity, R.string.failed, 0, false);
                    }
                } catch (Throwable e) {
                    ToastUtils.show(browseActivity, StringUtils.errorMessage(e), 0, false);
                }
            } else if (pickMode == 7) {
                try {
                    FileEntry7 fileEntry = (FileEntry7) set.iterator().next();
                    finishWithResult(ShortcutHelper.createShortcut(activity, BrowseActivity.class, true, fileEntry,
                            StringUtils.getName(ThreadUtils.getDisplayPath(fileEntry.path, false), false, false), null,
                            false));
                } catch (Throwable e) {
                    ToastUtils.show(browseActivity, StringUtils.errorMessage(e), 0, false);
                }
            } else {
                handled = false;
            }
        }
        if (handled && set.size() > 0) {
            try {
                String parent = ((FileEntry7) set.iterator().next()).getParentPath();
                String lastPath = ChoiceDialog.lastPath;
                if (!StringUtils.isEmpty(parent)) {
                    AppImpl.storage.putString("last_path", parent);
                }
            } catch (Throwable ignored) {
            }
        }
        return handled;
    }

    public final void showClearThumbsDialog(BrowseGridView holder) {
        String title = ResourceStrings.get(R.string.clear_thumbs_cache);
        BrowseActivity browseActivity = activity;
        OptionDialog dialog = new OptionDialog(browseActivity, title, null);
        browseActivity.trackDialog(dialog);
        dialog.setSimpleItems(new String[]{ResourceStrings.get(R.string.all), ResourceStrings.get(R.string.current_folder)},
                new CipherOptionClickListener(this, holder, (byte) 0));
        dialog.setCompact(false);
        dialog.showDialog(false);
    }

    public final void finishWithResult(Intent intent) {
        ViewUtils.trace();
        BrowseActivity browseActivity = activity;
        browseActivity.setResult(-1, intent);
        ViewUtils.trace();
        browseActivity.finishSafely();
        ViewUtils.trace();
    }

    public final void setupDrawerHeader(View view, int mode) {
        TextView pathView = (TextView) view.findViewById(R.id.select_path);
        pathView.setTypeface(ThemeUtils.titleTypeface);
        pathView.setTextColor(ThemeUtils.getColor("TEXT_BAR_MAIN_PRIMARY", "#ffffff"));
        pathView.setTextSize(0, Dimens.titleTextSize);
        pathView.setText(ResourceStrings.get(mode == 0 ? R.string.bookmarks : R.string.history));
        MiSpinner spinner = (MiSpinner) view.findViewById(R.id.select);
        ViewUtils.applyTint(spinner, ThemeUtils.getBarButtonMain());
        if (AppImpl.storage.hasRecent()) {
            spinner.setIndicator(ThemeUtils.getDrawable(IconRes.sign_arrow_main_bar, false, false), true);
        } else {
            spinner.setIndicator(null, true);
        }
        spinner.setOnClickListener(new DrawerModeClickListener(this, view, pathView));
        spinner.setOnLongClickListener(new LongClickConsumer((byte) 0));
        MiImageView addButton = (MiImageView) view.findViewById(R.id.drawer_add);
        addButton.setContentDescription(ResourceStrings.get(R.string.menu));
        addButton.setScaleType(ImageView.ScaleType.CENTER);
        ViewUtils.applyTint(addButton, ThemeUtils.getBarButtonMain());
        addButton.setImageDrawable(ThemeUtils.getDrawable(mode == 1 ? IconRes.button_clear : IconRes.button_bookmark_menu,
                false, false));
        addButton.setNextFocusDownId(R.id.drawer_list);
        addButton.setOnClickListener(new DrawerAddClickListener(this, mode, (byte) 0));
        addButton.setOnLongClickListener(new MenuLongClickListener(this, mode));
    }

    public final int startSelectedTask(int actionId, HashSet set, boolean filesOnly) {
        if (actionId == R.string.copy) {
            int taskId = startTask(set, 1, false, false);
            postTaskCount(taskId);
            return taskId;
        }
        if (actionId == R.string.move) {
            return syncSelection(set, false, filesOnly);
        }
        if (actionId == R.string.extract) {
            int taskId = startTask(set, 5, false, false);
            postTaskCount(taskId);
            return taskId;
        }
        if (actionId == R.string.archive) {
            int taskId = startTask(set, 6, false, false);
            postTaskCount(taskId);
            return taskId;
        }
        if (actionId == R.string.convert) {
            int taskId = startTask(set, 11, false, false);
            postTaskCount(taskId);
            return taskId;
        }
        if (actionId == R.string.decrypt) {
            int taskId = startTask(set, 8, false, false);
            postTaskCount(taskId);
            return taskId;
        }
        if (actionId == R.string.encrypt) {
            int taskId = startTask(set, 7, false, false);
            postTaskCount(taskId);
            return taskId;
        }
        AppLogger.log("Create selected task failed!");
        return 0;
    }

    public final void removeBookmark(FileEntry9 params) {
        if (params != null) {
            String mountPath = StringUtils.toPath(params.source);
            String uri = params.source.toString();
            AtomicBoolean watching = MountWatcher.enabled;
            if (FeatureFlags2.supportsMountWatch()) {
                try {
                    Map observers = MountWatcher.observers;
                    MountObserver observer;
                    synchronized (observers) {
                        observer = (MountObserver) observers.remove(uri);
                    }
                    if (observer != null) {
                        ContextUtils.unregister(AppContext.appContext, observer.receiver);
                    }
                } catch (Throwable ignored) {
                }
            }
            if (!"/".equals(uri) && AppImpl.volumeRegistry.getVolume(mountPath) != null
                    ? AppImpl.zipHelper.removeUriFromCaches(uri) : AppImpl.zipHelper.removeUri(uri, 14, false)) {
                AppImpl.volumeRegistry.invalidate();
                AppImpl.volumeRegistry.refresh();
                if (mountPath.equals(AppImpl.storage.getDefaultFolder())) {
                    SettingsStore settings = AppImpl.storage;
                    String storageRoot = ItemUtils.getStoragePath();
                    SharedPreferences.Editor editor = settings.editor;
                    editor.putString("default_folder", storageRoot);
                    editor.commit();
                    settings.defaultFolder = storageRoot;
                }
                removeCachedTab(mountPath);
                int key = StringUtils.hash(uri);
                AppImpl.secondaryReporter.remove(key);
                if (PinnedShortcuts.contains(uri)) {
                    new WorkerThread(new RemoveShortcutTask((byte) 0, uri)).start();
                }
            }
        }
    }

    public final void action(BrowseGridView holder, ListEntry entry) {
        int itemId = entry.itemId;
        BaseFileModel adapter = holder.getIAdapter();
        QueryRequest filter = adapter.getQuery();
        KeyTypeInfo style = adapter.getStyle();
        int renamePreview = R.id.rename_preview;
        BrowseActivity browseActivity = activity;
        if (itemId == renamePreview) {
            RenameHelper.showPreview(browseActivity, entry.data);
        } else if (itemId != R.id.rename_auto_number && itemId != R.id.rename_fullname && itemId != R.id.rename_name
                && itemId != R.id.rename_ext && itemId != R.id.rename_date && itemId != R.id.rename_time
                && itemId != R.id.rename_size && itemId != R.id.rename_apk_label && itemId != R.id.rename_apk_package_name
                && itemId != R.id.rename_apk_version_name && itemId != R.id.rename_apk_version_code
                && itemId != R.id.rename_apk_api && itemId != R.id.rename_apk_abi && itemId != R.id.rename_tag_title
                && itemId != R.id.rename_tag_track && itemId != R.id.rename_tag_disc) {
            if (itemId != R.id.server_dlna && itemId != R.id.server_ftp && itemId != R.id.server_sftp
                    && itemId != R.id.server_http && itemId != R.id.server_smb) {
                if (itemId == R.id.sort_name_asc) {
                    sortBy(holder, 0, filter);
                } else if (itemId == R.id.sort_name_desc) {
                    sortBy(holder, 1, filter);
                } else if (itemId == R.id.sort_size_asc) {
                    sortBy(holder, 2, filter);
                } else if (itemId == R.id.sort_size_desc) {
                    sortBy(holder, 3, filter);
                } else if (itemId == R.id.sort_date_asc) {
                    sortBy(holder, 4, filter);
                } else if (itemId == R.id.sort_date_desc) {
                    sortBy(holder, 5, filter);
                } else if (itemId == R.id.sort_date_asc_deleted) {
                    sortBy(holder, 8, filter);
                } else if (itemId == R.id.sort_shuffle) {
                    sortBy(holder, 9, filter);
                } else if (itemId == R.id.sort_type_asc) {
                    sortBy(holder, 6, filter);
                } else if (itemId == R.id.sort_type_desc) {
                    sortBy(holder, 7, filter);
                } else if (itemId == R.id.sort_options) {
                    ArrayList options = new ArrayList<>();
                    OptionDialog dialog = new OptionDialog(browseActivity, ResourceStrings.get(R.string.options), null);
                    browseActivity.trackDialog(dialog);
                    long virtualType = FileStateTracker.categoryOf(holder.getIAdapter().path);
                    int virtual;
                    if (virtualType > 0L) {
                        virtual = 1;
                    } else {
                        virtual = 0;
                    }
                    if (virtual == 0) {
                        int foldersFirst = R.string.folders_first;
                        options.add(dialog.createCheckItem(filter.foldersFirst, foldersFirst));
                        int filesFirst = R.string.files_first;
                        options.add(dialog.createCheckItem(filter.filesFirst && !filter.foldersFirst, filesFirst));
                        int dotFilesFirst = R.string.dot_files_first;
                        options.add(dialog.createCheckItem(filter.dotFilesFirst, dotFilesFirst));
                        int recursive = R.string.recursive;
                        options.add(dialog.createCheckItem(filter.recursive, recursive));
                    }
                    int sortMode = filter.sortMode;
                    if (sortMode == 0 || sortMode == 1 || sortMode == 6 || sortMode == 7) {
                        int alphanumeric = R.string.alphanumeric;
                        options.add(dialog.createCheckItem(filter.alphanumeric, alphanumeric));
                    }
                    if (virtual == 0 || virtualType != 68719476738L) {
                        int sections = R.string.sections;
                        options.add(dialog.createCheckItem(filter.sections, sections));
                    }
                    if (virtual != 0 && FileStateTracker.isFolderCategory(virtualType)) {
                        int byParents = R.string.by_parents;
                        options.add(dialog.createCheckItem(filter.groupParents, byParents));
                    }
                    AtomicBoolean foldersFirst = new AtomicBoolean(filter.foldersFirst);
                    AtomicBoolean filesFirst = new AtomicBoolean(filter.filesFirst);
                    AtomicBoolean dotFilesFirst = new AtomicBoolean(filter.dotFilesFirst);
                    AtomicBoolean sections = new AtomicBoolean(filter.sections);
                    AtomicBoolean byAlbums = new AtomicBoolean(filter.groupAlbums);
                    AtomicBoolean byParents = new AtomicBoolean(filter.groupParents);
                    AtomicBoolean recursive = new AtomicBoolean(filter.recursive);
                    AtomicBoolean alphanumeric = new AtomicBoolean(filter.alphanumeric);
                    SortOptionsListener listener = new SortOptionsListener(options, foldersFirst, filesFirst, dotFilesFirst,
                            sections, byParents, byAlbums, recursive, alphanumeric, dialog);
                    dialog.setItems(options, listener, false);
                    dialog.setShowTitle(false);
                    dialog.setCompact(false);
                    dialog.setOnDismissListener(new SortDismissListener(this, holder, filter, foldersFirst, filesFirst,
                            dotFilesFirst, sections, byParents, byAlbums, recursive, alphanumeric));
                    dialog.showDialog(false);
                } else if (itemId == R.id.menu_keystore) {
                    KeystoreHelper.showKeystoreDialog(browseActivity, holder.getIAdapter().path,
                            new KeystoreDialogCallback(this, holder, (byte) 0));
                } else if (itemId == R.id.menu_encrypted) {
                    OptionDialog dialog = new OptionDialog(browseActivity, ResourceStrings.get(R.string.encrypted), null);
                    dialog.setSimpleItems(new String[]{"GocryptFs", "EncFs"}, new CipherOptionClickListener(this, holder, (byte) 1));
                    dialog.setCompact(false);
                    dialog.setAutoDismiss(false);
                    dialog.show();
                } else if (itemId == R.id.menu_file_empty) {
                    String path = holder.getIAdapter().path;
                    MessageDialog dialog = new MessageDialog(browseActivity, ResourceStrings.get(R.string.file_empty), null, 0);
                    browseActivity.trackDialog(dialog);
                    dialog.setPositiveButton(R.string.add);
                    dialog.setAutoDismiss(true);
                    dialog.canceledOnTouch = false;
                    InputFilter[] filters = !ItemUtils.isRootPath(path) && FeatureFlags2.isRecentApi()
                            && !AppImpl.volumeRegistry.isRestrictedPath(path, false) ? BaseDialog.strictNameFilters()
                            : BaseDialog.fileNameFilters();
                    int enterName = R.string.enter_name;
                    MiEditText nameInput = dialog.addInput(enterName, ResourceStrings.get(enterName), true, 16385, "",
                            filters, null, -1, -1, true, -1, null, false, false);
                    ArrayList templates = new ArrayList<>();
                    String[] names = AppUtils2.getFilesFile("templates").list();
                    if (names != null && names.length != 0) {
                        templates.add(new ListEntry(0, null, ResourceStrings.get(R.string.text), new Object[]{"txt"}));
                        int templateId = 1;
                        for (String name : names) {
                            String baseName = StringUtils.getBaseName(name);
                            String ext = StringUtils.getExtension(name);
                            if (!StringUtils.isEmpty(baseName) && !StringUtils.isEmpty(ext) && !"txt".equals(ext)) {
                                templates.add(new ListEntry(templateId, null, baseName, new Object[]{ext}));
                                templateId++;
                            }
                        }
                        dialog.startRow();
                        int selection = Math.min(AppContext.parseInt(-1, AppImpl.storage.getString("NEW_FILE", "0")),
                                templates.size() - 1);
                        int type = R.string.type;
                        TemplateSelectListener listener = new TemplateSelectListener(templates, nameInput);
                        MiCombo combo = dialog.addComboArray(type, selection, templates.toArray(new Object[0]), -2, true,
                                listener, false);
                        combo.onItemClick(null, null, selection, -1L);
                        MiEditText countInput = dialog.addLimitedInput(R.string.clone, 5, Dimens.size10 * 10, "1");
                        dialog.currentRow = null;
                        dialog.positiveListener = new ClickListener2(this, combo, dialog, countInput, holder, (byte) 3);
                        dialog.setOnDismissListener(new DismissHandler(this, (byte) 1));
                        dialog.setCancelable(false);
                        dialog.showDialog(false);
                    }
                } else if (itemId == R.id.menu_folder) {
                    showNewFolderDialog(holder, adapter.getFileSystem(), adapter.path, null);
                } else if (itemId == R.id.menu_symlink) {
                    String path = holder.getIAdapter().path;
                    BaseDialog dialog = new MessageDialog(browseActivity, ResourceStrings.get(R.string.shortcut), null, 0);
                    browseActivity.trackDialog(dialog);
                    dialog.setPositiveButton(R.string.add);
                    dialog.setAutoDismiss(true);
                    dialog.canceledOnTouch = false;
                    dialog.addInputTo(R.string.enter_name, 16385, null,
                            !ItemUtils.isRootPath(path) && FeatureFlags2.isRecentApi()
                            && !AppImpl.volumeRegistry.isRestrictedPath(path, false) ? BaseDialog.strictNameFilters()
                            : BaseDialog.fileNameFilters(), -1, -1, true, true);
                    dialog.startRow();
                    MiEditText pathInput = dialog.addInputLine(R.string.enter_path, null);
                    dialog.createTextView(3, "\u25bc", 1001, new ClickHandler(this, pathInput, (byte) 10), null, null, 0, 0,
                            0, 16, -2);
                    dialog.currentRow = null;
                    CheckBox directoryBox = dialog.addCheckBoxResWithListener(R.string.directory, true, null);
                    dialog.positiveListener = new ClickListener2(this, pathInput, directoryBox, holder, dialog, (byte) 4);
                    dialog.show();
                } else if (itemId == R.id.menu_storage) {
                    showAddStorageMenu(null);
                } else if (itemId == R.id.menu_options) {
                    // The drawer's toggles in getDrawerOptions order; DialogItemClickListener (kind 2)
                    // flips and saves the tapped one.
                    Boolean[] drawerOptions = AppImpl.storage.getDrawerOptions();
                    int[] toggles = {R.string.view_detailed, R.string.sort_by_icon, R.string.fixed_drawer, R.string.history,
                            R.string.reverse_list, R.string.editable, R.string.auto_fold_sections_on_startup};
                    OptionDialog dialog = new OptionDialog(browseActivity, ResourceStrings.get(R.string.options), null);
                    browseActivity.trackDialog(dialog);
                    ArrayList options = new ArrayList<>();
                    for (int i = 0; i < toggles.length; i++) {
                        options.add(dialog.createCheckItem(drawerOptions[i], toggles[i]));
                    }
                    dialog.setItems(options, new DialogItemClickListener(this, options, drawerOptions, dialog, (byte) 2), false);
                    dialog.showDialog(false);
                } else if (itemId == R.id.menu_add_doc) {
                    if (FeatureFlags2.supportsDocuments()) {
                        ViewUtils.startForResult(browseActivity,
                                new Intent("android.intent.action.OPEN_DOCUMENT").setType("*/*")
                                .putExtra("android.intent.extra.ALLOW_MULTIPLE", true), 123);
                    }
                } else if (itemId == R.id.menu_dotfile) {
                    ArrayList list = PathUtils.loadMenuItems(browseActivity, R.menu.dotfile_menu);
                    OptionDialog dialog = new OptionDialog(browseActivity, ResourceStrings.get(R.string.dotfile), null);
                    dialog.setItems(list, new SelectListener(this, list, holder, (byte) 4), false);
                    dialog.setCompact(false);
                    dialog.show();
                } else if (itemId == R.id.menu_database) {
                    BaseDialog dialog = new MessageDialog(browseActivity, ResourceStrings.get(R.string.database), null, 0);
                    browseActivity.trackDialog(dialog);
                    StringBuilder builder = new StringBuilder();
                    String name = ErrorUtils.appendInt(R.string.new_file_name, ".db", builder);
                    dialog.addInputTo(R.string.enter_name, 1, name, null, 0, name.length() - 3, true, true);
                    dialog.positiveListener = new NewDatabaseListener(this, dialog, holder);
                    dialog.canceledOnTouch = false;
                    dialog.setPositiveButton(R.string.add);
                    dialog.setAutoDismiss(true);
                    dialog.show();
                } else if (itemId == R.id.view_minimal) {
                    setViewMode(holder, 128, style);
                } else if (itemId == R.id.view_compact) {
                    setViewMode(holder, 2, style);
                } else if (itemId == R.id.view_columned) {
                    setViewMode(holder, 64, style);
                } else if (itemId == R.id.view_detailed) {
                    setViewMode(holder, 4, style);
                } else if (itemId == R.id.view_wrapped) {
                    setViewMode(holder, 8, style);
                } else if (itemId == R.id.view_grid) {
                    setViewMode(holder, 16, style);
                } else if (itemId == R.id.view_gallery) {
                    setViewMode(holder, 32, style);
                } else if (itemId == R.id.view_options) {
                    ArrayList options = new ArrayList<>();
                    OptionDialog dialog = new OptionDialog(browseActivity, ResourceStrings.get(R.string.options), null);
                    browseActivity.trackDialog(dialog);
                    BaseFileModel current = holder.getIAdapter();
                    String path = current.path;
                    KeyTypeInfo currentStyle = current.getStyle();
                    int virtual;
                    if (FileStateTracker.categoryOf(path) > 0L) {
                        virtual = 1;
                    } else {
                        virtual = 0;
                    }
                    boolean startsWith = path.startsWith(FileStateTracker.categoryUriString(2097152L));
                    if (AppImpl.isTablet || !AppImpl.hasTouchscreen) {
                        int columnsCount = R.string.columns_count;
                        ListEntry columns = new ListEntry(columnsCount, ResourceStrings.get(columnsCount));
                        columns.title = StringUtils.appendLabel(columns, new StringBuilder(), "\u2026");
                        options.add(columns);
                    }
                    int thumbQuality = R.string.thumb_quality;
                    ListEntry quality = new ListEntry(thumbQuality, ResourceStrings.get(thumbQuality));
                    quality.title = StringUtils.appendLabel(quality, new StringBuilder(), "\u2026");
                    options.add(quality);
                    if (virtual != 0 && startsWith) {
                        int customTitle = R.string.custom_title;
                        options.add(dialog.createCheckItem(AppImpl.storage.isCustomAppTitle(), customTitle));
                    }
                    options.add(dialog.createCheckItem(AppImpl.storage.isShowHidden(), R.string.show_hidden_globally));
                    if (virtual == 0) {
                        int showHiddenRecursively = R.string.show_hidden_recursively;
                        options.add(dialog.createCheckItem(AppImpl.zipHelper.lookup(8192L, path, 3).equals(Boolean.FALSE),
                                showHiddenRecursively));
                    }
                    int swipeDownRefresh = R.string.swipe_down_refresh;
                    options.add(dialog.createCheckItem(AppImpl.storage.isSwipeToRefresh(), swipeDownRefresh));
                    int swipeDownShowHide = R.string.swipe_down_show_hide;
                    options.add(dialog.createCheckItem(AppImpl.storage.isSwipeToShowHide(), swipeDownShowHide));
                    int thumbsScrolling = R.string.thumbs_scrolling;
                    options.add(dialog.createCheckItem(!AppImpl.storage.isPauseThumbLoader(), thumbsScrolling));
                    int globalViewMode = R.string.global_view_mode;
                    options.add(dialog.createCheckItem(AppImpl.storage.isChangeViewGlobally(), globalViewMode));
                    int cropThumbnails = R.string.crop_thumbnails;
                    options.add(dialog.createCheckItem(AppImpl.storage.isCropThumbs(), cropThumbnails));
                    int showThumbnails = R.string.show_thumbnails;
                    options.add(dialog.createCheckItem(!AppImpl.storage.isNoThumbnail(), showThumbnails));
                    int showExtensions = R.string.show_extensions;
                    options.add(dialog.createCheckItem(AppImpl.storage.isFileExtension(), showExtensions));
                    int showLongNames = R.string.show_long_names;
                    options.add(dialog.createCheckItem(AppImpl.storage.isFullFilename(), showLongNames));
                    int cacheThumbs = R.string.settings_cache_thumbs;
                    options.add(dialog.createCheckItem(AppImpl.storage.isCacheThumbs(), cacheThumbs));
                    int folderPreview = R.string.settings_folder_preview;
                    options.add(dialog.createCheckItem(AppImpl.storage.isAutoFolderPreview(), folderPreview));
                    int folderMediaSymbols = R.string.folder_media_symbols;
                    options.add(dialog.createCheckItem(AppImpl.storage.isFolderSymbols(), folderMediaSymbols));
                    int highlightVisited = R.string.settings_highlight_visited;
                    options.add(dialog.createCheckItem(AppImpl.storage.isHighlightVisited(), highlightVisited));
                    int pinchToZoom = R.string.pinch_to_zoom;
                    options.add(dialog.createCheckItem(AppImpl.storage.isPinchToZoom(), pinchToZoom));
                    int resetZoom = R.string.reset_zoom_on_view_change;
                    options.add(dialog.createCheckItem(AppImpl.storage.isViewResetZoom(), resetZoom));
                    int dragDrop = R.string.drag_drop;
                    options.add(dialog.createCheckItem(AppImpl.storage.isDragAndDrop(), dragDrop));
                    int showHideBarsScroll = R.string.show_hide_bars_scroll;
                    options.add(dialog.createCheckItem(AppImpl.storage.isTransitionByScroll(), showHideBarsScroll));
                    int dualPanelLandscape = R.string.dual_panel_landscape;
                    options.add(dialog.createCheckItem(AppImpl.storage.isDualPanel(), dualPanelLandscape));
                    int fullDualPanel = R.string.full_dual_panel;
                    options.add(dialog.createCheckItem(AppImpl.storage.isFullDualPanel(), fullDualPanel));
                    int moreDetails = R.string.more_details;
                    options.add(dialog.createCheckItem(AppImpl.storage.isDetailedViewExtra(), moreDetails));
                    AtomicBoolean changed = new AtomicBoolean(false);
                    boolean cropThumbs = AppImpl.storage.isCropThumbs();
                    dialog.setItems(options, new SettingsClickHandler(this, options, dialog, holder, currentStyle, path,
                            changed), false);
                    dialog.setShowTitle(false);
                    dialog.setCompact(false);
                    dialog.setOnDismissListener(new ViewDismissListener(this, changed, cropThumbs));
                    dialog.showDialog(false);
                }
            } else {
                String path = adapter.path;
                ThreadUtils.toggleServer(itemId, (Integer) entry.getDataAt(3), path);
            }
        } else {
            EditText input = (EditText) entry.getDataAt(0);
            input.setText(input.getText() + (String) entry.getDataAt(1));
            input.setSelection(input.length());
        }
        ListPopup popupMenu = browseActivity.popup;
        if (popupMenu != null && popupMenu.isShowing()) {
            browseActivity.popup.dismiss();
        }
    }

    public final void dropFiles(String target, boolean fromOutside) {
        if (!StringUtils.isEmpty(target)) {
            BrowseActivity browseActivity = activity;
            String path = browseActivity.getCurrentGrid().getIAdapter().path;
            if (!path.equalsIgnoreCase(FileStateTracker.categoryUriString(4194304L)) && VolumeRegistry.indexOfQueryText(path) < 0) {
                boolean virtual = FileStateTracker.isContentMixUri(path);
                if (!virtual || fromOutside) {
                    int[] destinations = virtual ? new int[]{R.string.folder, R.string.three_dot}
                            : fromOutside ? new int[]{R.string.folder, R.string.current_folder, R.string.new_folder_name,
                            R.string.three_dot}
                            : new int[]{R.string.current_folder, R.string.new_folder_name, R.string.three_dot};
                    LinkedHashSet set = collectSelection();
                    if (set.size() > 0) {
                        Iterator iterator = set.iterator();
                        boolean canMove = true;
                        int allAes = 1;
                        int allArchives = 1;
                        int allConvertible = 1;
                        while (iterator.hasNext()) {
                            FileEntry7 fileEntry = (FileEntry7) iterator.next();
                            if (target.equals(fileEntry.getParentPath())) {
                                canMove = false;
                            }
                            if (VolumeRegistry.isUnderPath(target, fileEntry.getScanPath())) {
                                return;
                            }
                            if (fileEntry.isDir || !"aes".equalsIgnoreCase(fileEntry.ext)) {
                                allAes = 0;
                            }
                            boolean isDir = fileEntry.isDir;
                            if (!isDir) {
                                long type = fileEntry.category;
                                if (type != 262144L && type != 524288L) {
                                    allArchives = 0;
                                }
                            } else {
                                allArchives = 0;
                            }
                            if (isDir || !MimeTypes.isConvertible(fileEntry.ext) && fileEntry.category != 262144L) {
                                allConvertible = 0;
                            }
                        }
                        AbstractFileSystem fileSystem = EncryptionChecker.open(target, null, true, true);
                        List actions = new ArrayList<>();
                        if (!fileSystem.isEncrypted(null) && !(fileSystem instanceof LocalStorageRoot)
                                && !(fileSystem instanceof RemoteStorageRoot)) {
                            if (allAes != 0) {
                                actions.add(Integer.valueOf(R.string.decrypt));
                                if (canMove) {
                                    actions.add(Integer.valueOf(R.string.move));
                                }
                            } else {
                                actions.add(Integer.valueOf(R.string.copy));
                                actions.add(Integer.valueOf(R.string.move));
                                if (allArchives != 0) {
                                    actions.add(Integer.valueOf(R.string.extract));
                                    actions.add(Integer.valueOf(R.string.archive));
                                } else {
                                    actions.add(Integer.valueOf(R.string.archive));
                                }
                                if (allConvertible != 0) {
                                    actions.add(Integer.valueOf(R.string.convert));
                                }
                                actions.add(Integer.valueOf(R.string.encrypt));
                            }
                        } else {
                            actions.add(Integer.valueOf(R.string.copy));
                            if (canMove) {
                                actions.add(Integer.valueOf(R.string.move));
                            }
                        }
                        int[] actionIds = new int[actions.size()];
                        for (int index = 0; index < actions.size(); index++) {
                            actionIds[index] = (Integer) actions.get(index);
                        }
                        int dropX = R.string.drop_x;
                        int size = set.size();
                        Object[] args = {ResourceStrings.formatCount(new Point(size, 0), false)};
                        String title = ResourceStrings.format(dropX, ResourceStrings.locale, args);
                        MessageDialog dialog = new MessageDialog(browseActivity, title, null, 0);
                        browseActivity.trackDialog(dialog);
                        dialog.setPositiveButton(R.string.ok);
                        CheckGroup actionGroup = dialog.addRadioGroup("DROP_FILE", null, true, actionIds);
                        dialog.addCheckBoxRes(R.string.only_files, Dimens.size10);
                        dialog.addInfoText(R.string.to);
                        CheckGroup destinationGroup = dialog.addRadioGroup(null, null, true, destinations);
                        if (fromOutside) {
                            int childCount = destinationGroup.getChildCount();
                            List buttons = new ArrayList<>();
                            for (int index = 0; index < childCount; index++) {
                                View child = destinationGroup.getChildAt(index);
                                if (child instanceof RadioButton) {
                                    buttons.add((RadioButton) child);
                                }
                            }
                            ((RadioButton) buttons.get(0)).setText(StringUtils.getName(target, false, false));
                        }
                        dialog.positiveListener = new DropListener(this, dialog, destinationGroup, path, set, actionGroup,
                                canMove, target, fileSystem);
                        dialog.setAutoDismiss(true);
                        dialog.show();
                    }
                }
            }
        }
    }

    public final void openRemoteView(String path, BaseFileModel adapter) {
        if (!StringUtils.isEmpty(path)) {
            String remoteRoot = FileStateTracker.categoryUriString(68719476738L);
            if (!path.startsWith(remoteRoot)) {
                int index = path.indexOf("/?");
                if (index > 0) {
                    path.substring(index);
                    path = path.substring(0, index);
                }
                ActionTask3 task = new ActionTask3(this, remoteRoot, path, adapter);
                TaskRunner.startWaiting(activity, true, true, task);
            }
        }
    }

    public final void runDropTask(boolean filesOnly, HashSet set, AbstractFileSystem fileSystem, String path, int actionId,
            boolean canMove, Properties properties) {
        if (!canMove && !filesOnly && actionId == R.string.move) {
            Integer notPossible = R.string.not_possible;
            ToastUtils.show(activity, notPossible, 0, false);
            return;
        }
        properties.put("only_files", String.valueOf(filesOnly));
        executeTask(startSelectedTask(actionId, set, filesOnly), path, fileSystem, properties);
    }

    public final int countItems() {
        BrowseGridView[] grids = activity.getPager().getGrids();
        int count = 0;
        for (BrowseGridView holder : grids) {
            count += holder.getIAdapter().getSelectedCount();
        }
        return count;
    }

    public final LinkedHashSet collectSelection() {
        LinkedHashSet set = new LinkedHashSet<>();
        BrowseGridView[] grids = activity.getPager().getGrids();
        for (BrowseGridView holder : grids) {
            BaseFileModel adapter = holder.getIAdapter();
            set.addAll(new ArrayList<>(adapter.selected));
        }
        return set;
    }

    public final LinkedHashSet currentSelection() {
        BaseFileModel adapter = activity.getCurrentGrid().getIAdapter();
        LinkedHashSet selected = adapter.selected;
        ArrayList list = new ArrayList<>(selected);
        return new LinkedHashSet<>(list);
    }

    public final ActionBarController getNavigator() {
        return navigator;
    }

    public final QueryState2 takeTabState(BrowseGridView holder) {
        String path = holder.getIAdapter().path;
        QueryState2 state;
        synchronized (tabStates) {
            state = (QueryState2) tabStates.get(path);
        }
        removeCachedTab(path);
        if (state == null) {
            return new QueryState2();
        }
        return state;
    }

    public final MiDrawer getDrawer() {
        return drawer;
    }

    public final MiPager getPager() {
        return activity.getPager();
    }

    public final void resetGridSelection(boolean currentOnly) {
        ActionBarController controller = navigator;
        if (!controller.isMainBar()) {
            return;
        }
        BrowseActivity browseActivity = activity;
        if (currentOnly) {
            BrowseGridView holder = browseActivity.getCurrentGrid();
            BaseFileModel adapter = holder.getIAdapter();
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
            controller.updateSummary(holder.getIAdapter());
        } else {
            for (BrowseGridView holder : browseActivity.getPager().getGrids()) {
                BaseFileModel adapter = holder.getIAdapter();
                if (adapter.selectionMode) {
                    adapter.selectionMode = false;
                    adapter.clearSelection();
                    adapter.notifyDataSetChanged();
                }
                Rect padding = browseActivity.computePadding(holder, false);
                holder.setPadding(padding.left, padding.top, padding.right, padding.bottom);
            }
            controller.showMainBar();
        }
        exitPrimed = false;
    }

    public final void clearSelectionIfEmpty() {
        if (navigator.isMainBar() && countItems() == 0) {
            resetGridSelection(false);
        }
    }

    public final boolean isSelectionMode() {
        return navigator.isMainBar();
    }

    public final boolean isDrawerOpen() {
        MiDrawer drawer = this.drawer;
        return drawer != null && drawer.isOpen();
    }

    // Names that other classes call these methods by.
    public final void runTask(int taskId, String path, AbstractFileSystem fileSystem, Properties properties) { executeTask(taskId, path, fileSystem, properties); }
    public final void startTask(int taskId, String path, AbstractFileSystem fileSystem, Properties properties) { executeTask(taskId, path, fileSystem, properties); }
    public final void reload(BrowseGridView holder) { openPath(holder != null ? holder : activity.getCurrentGrid(), null); }

    /** A finished move task was cleared from the tasks list: tabs showing where it moved to are reloaded. */
    public final void notifyTaskRemoved(FileEntry7 result) {
        if (result != null) {
            refreshMatching(result.getParentPath(), false);
        }
    }

    /** After a remount: the cached mount states are dropped and the grid reloaded, so its RW/RO label follows. */
    public final void refreshStorage(BrowseGridView holder) {
        VolumeRegistry registry = AppImpl.volumeRegistry;
        synchronized (registry.mountCache) {
            registry.mountCache.clear();
        }
        registry.invalidate();
        reload(holder);
    }
}

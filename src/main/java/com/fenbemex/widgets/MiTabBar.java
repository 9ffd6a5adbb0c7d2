/*
 * Builds and runs a navigation bar with two optional rows, each created only when its storage
 * setting is on: a row of tabs in a horizontal scroller, and a breadcrumb row with a back button
 * and a menu button. setTabListener must run first, because it creates every child view and
 * container; before that, most methods find null containers and return early, or return null or 0.
 * updateBreadcrumbs reads the current grid's model and turns its path into ListEntry items through
 * the static buildEntries. It then makes one selectable text view per entry, and caches the last
 * path so it can skip rebuilds that would change nothing. Scrolling to a selected tab or crumb is
 * posted to a main-thread handler after a short delay. Dragging a tab reorders the tab row in
 * place.
 */
package com.fenbemex.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenbemex.AppImpl;
import com.fenbemex.providers.FileProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import libs.ColorMath;
import libs.FileUrlCheck;
import com.fenbemex.beta.R;
import libs.IconRes;
import libs.LocaleHelper;
import libs.ThreadUtils;
import libs.IoUtils;
import libs.StringBuilders;
import libs.LongClickDispatcher;
import libs.BinaryMath;
import libs.TabLongClickListener;
import libs.TabBarClickListener;
import libs.TabBarKeyListener;
import libs.TabScrollRunnable;
import libs.ListEntry;
import libs.MountEntry;
import libs.TabDragListener;
import libs.DisplayUtils;
import libs.StringUtils;
import libs.BaseFileModel;
import libs.ViewUtils;
import libs.DeviceInfo;
import libs.AppUtils2;
import libs.TabView;
import libs.ActionRunnable6;
import libs.TabChangeListener;
import libs.AccessibilityUtils;
import libs.ViewClickListener;
import libs.ThemeUtils;
import libs.VolumeRegistry;
import libs.StringUtils2;
import libs.AppLogger;
import libs.SmbFileSystem;
import libs.BrowseGridView;
import libs.AppUtils4;

/**
 * Adds its own children through super.addView. indexOfChild and setOnClickListener are overridden,
 * so the first reports positions in the tab row and the second only stores the listener.
 */
public class MiTabBar extends RelativeLayout {

    /**
     * Shared by all instances. setTabListener sets it to maxTabWidth divided by
     * DisplayUtils.minGridWidth. When it is 8 or less, buildEntries swaps the first crumb's text
     * for a single glyph. Example: 558 / 60 = 9, so the text stays.
     */
    public static int charWidthLimit;
    /** Read by TabScrollRunnable and TabLongClickListener; always 0. */
    public static final int STATE = 0;

    /**
     * Kept by the setOnClickListener override; it is not attached to this layout.
     */
    public View.OnClickListener outerClickListener;
    public int breadcrumbColor;
    /**
     * Changed through setCurrentTab, which rebuilds the crumbs only when the tab differs.
     * clearTabs and removeTab reset it to null.
     */
    public TabView currentTab;
    public float scaleFactor;
    /**
     * The crumb view drawn as selected. selectCrumb unselects the old view before it marks a new
     * one.
     */
    public MiTextView selectedCrumb;
    /**
     * lastPath, lastCrumbPath and lastEntryCount hold the last build's path, crumb path and the
     * model's extension count. When all three still match, updateBreadcrumbs returns early.
     * setTabListener nulls the paths so the next call rebuilds.
     */
    public String lastPath;
    public String lastCrumbPath;
    /**
     * Id of the grid the crumbs were last built for. The select-only shortcut in updateBreadcrumbs
     * applies only while it matches; setTabListener sets it to -1.
     */
    public int lastAdapterId;
    public int lastEntryCount;
    public HorizontalScrollView tabScroller;
    /**
     * Page count, refreshed from the pager in dispatchDraw; the tab indicator is drawn only when
     * it is above 1.
     */
    public int visibleTabCount;
    public HorizontalScrollView breadcrumbScroller;
    public View focusView;
    public LinearLayout tabContainer;
    public MiImageView tabMenuButton;
    public TabChangeListener tabListener;
    public MiTextView backButton;
    public Typeface crumbTypeface;
    public int breadcrumbSelectedColor;
    public int selectedTabColor;
    public MiTextView menuButton;
    public int defaultTextColor;
    public LinearLayout breadcrumbContainer;
    // Width cap: 60% of the screen width left after the side margins
    public final int maxTabWidth = (DisplayUtils.getMinMaxScreenSize().x - DisplayUtils.size10 - DisplayUtils.toggleWidth) * 60 / 100;
    /**
     * Ten or seven size10 units, depending on the wide-tabs setting: 300 or 210 when size10 is 30.
     * createTab passes it to each new TabView.
     */
    public final int tabTextWidth = DisplayUtils.size10 * (AppImpl.storage.useWideTabs() ? 10 : 7);
    /**
     * Minimum width of every crumb except the first, which gets size10 * 2 instead.
     */
    public final int minTabWidth = DisplayUtils.size10 * 4;
    /**
     * Two handlers, so that cancelling a pending crumb scroll in selectCrumb leaves a pending tab
     * scroll from setTabIndex in place, and the other way round.
     */
    public final Handler crumbHandler = AppUtils4.newMainHandler();
    public final Handler tabHandler = AppUtils4.newMainHandler();
    public int pendingIndex = -1;
    /**
     * Set by reorderByDrop only when a drop actually changes a tab's index.
     */
    public boolean tabsReordered = false;
    /** While a tab is dragged: the tab, the drag's x in the tab row, and -1/0/1 for scrolling the row left, not, or right. */
    public View dragTarget;
    public float dragX;
    public int autoScrollDirection;
    public final Handler scrollHandler = AppUtils4.mainHandler();
    public int dragCount = 0;
    public final ActionRunnable6 actionRunnable = new ActionRunnable6(this, (byte) 10);
    /**
     * Null below API 11; setTabListener attaches it only on API 11 and above.
     */
    public final TabDragListener dragListener = !DeviceInfo.isApi11() ? null : new TabDragListener(this);
    public final LongClickDispatcher longClickListener = new LongClickDispatcher(this, (byte) 2);
    public final ViewClickListener tabClickListener = new ViewClickListener(this, (byte) 3);

    /**
     * A ViewGroup skips its own onDraw by default; clearing the flag makes this layout draw
     * itself.
     */
    public MiTabBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setWillNotDraw(false);
    }

    /**
     * Turns a model's location into breadcrumb entries. Each entry holds an id, an icon, a label,
     * a hint, a three-slot data array (path, type code, filename filter) and a horizontal offset.
     * A non-empty crumbPath wins over path, so the crumbs can reach a deeper pending folder. A
     * positive category yields type or extension entries, a content path yields one entry, and any
     * other path yields one entry per shown segment.
     */
    public static ArrayList buildEntries(BaseFileModel model, String path, long category, String crumbPath, boolean withIcons, boolean skipStorageInfo, HashSet extensions) {
        // Shared Long 0 placed in the type slot of entries that carry no type.
        Long zero = 0L;
        ArrayList entries = new ArrayList();
        String fullPath;
        if (StringUtils2.isEmpty(crumbPath)) {
            fullPath = path;
        } else {
            fullPath = crumbPath;
        }
        // The display form may hold fewer segments than the real path. The path branch uses its
        // segment count to decide which real segments get a crumb.
        String displayPath = ThreadUtils.toDisplayPath(fullPath, true);
        // Icons load only when asked for. updateBreadcrumbs passes false, so its entries have no
        // icons and no storage text is preloaded.
        Drawable storageIcon = withIcons ? ThemeUtils.getDrawable(IconRes.icon_storage, false, true) : null;
        Drawable folderIcon = withIcons ? ThemeUtils.getDrawable(IconRes.icon_folder, false, true) : null;
        Drawable openedIcon = withIcons ? ThemeUtils.getDrawable(IconRes.icon_folder_opened, false, true) : null;
        int firstOffset = DisplayUtils.size2;
        // Offset step. Category entries all use this single value, while path entries grow by it
        // one entry at a time.
        int step = DisplayUtils.size5 + DisplayUtils.size3;
        // Storage text is fetched up front only when icons are wanted and the lookup is not
        // skipped. Otherwise the path branch fetches it later, for the first shown crumb only.
        boolean preloadInfo = withIcons && !skipStorageInfo;
        String[] storageInfo = preloadInfo ? getStorageInfo(model, preloadInfo) : null;
        // A few fixed category codes map to a fixed list of type codes. One code resolves a
        // content path. Any other positive code lists file extensions.
        if (category > 0L) {
            ArrayList types;
            if (category == 68719476738L) {
                types = null;
            } else if (category == 8192L || category == 8388608L) {
                types = new ArrayList();
                types.add(Long.valueOf(8192L));
                types.add(Long.valueOf(8388608L));
            } else if (category == 268435456L || category == 34359738368L || category == 8589934592L || category == 68719476736L
                    || category == 17179869184L || category > 68719476739L) {
                types = new ArrayList();
                types.add(Long.valueOf(8192L));
                types.add(Long.valueOf(16384L));
                types.add(Long.valueOf(65536L));
                types.add(Long.valueOf(131072L));
                types.add(Long.valueOf(4294967296L));
            } else if (category == 536870912L || category == 1073741824L) {
                types = new ArrayList();
                types.add(Long.valueOf(8192L));
                types.add(Long.valueOf(16384L));
                types.add(Long.valueOf(65536L));
                types.add(Long.valueOf(4294967296L));
            } else if (category == 2097152L || category == 16777216L || category == 33554432L) {
                types = new ArrayList();
                types.add(Long.valueOf(2097152L));
                types.add(Long.valueOf(16777216L));
                types.add(Long.valueOf(33554432L));
            } else {
                types = null;
            }
            if (types != null) {
                // The first type entry is always labelled with the "all" string; the rest use
                // FileUrlCheck.getName for their type. Entry ids start at 1.
                for (int index = 0; index < types.size(); index++) {
                    Long type = (Long) types.get(index);
                    long typeValue = type;
                    String label = index == 0 ? LocaleHelper.getString(R.string.all) : FileUrlCheck.getName(typeValue);
                    // For a group category, the path is the category's own and the type goes into
                    // the type slot. Otherwise each entry points at its type's path with type 0.
                    Object[] args = FileUrlCheck.isGroup(category)
                            ? new Object[]{FileUrlCheck.toPath(category), type, ""}
                            : new Object[]{FileUrlCheck.toPath(typeValue), zero, ""};
                    entries.add(new ListEntry(index + 1, openedIcon, label, "", args, step, 0));
                }
            } else if (category == 68719476738L) {
                // Failures while resolving the content path are swallowed; the refresh entry below
                // then takes over.
                try {
                    String contentPath = FileUrlCheck.getContentPath(fullPath);
                    if (!StringUtils2.isEmpty(contentPath)) {
                        String resolved = FileProvider.resolvePath(contentPath);
                        if (!StringUtils2.isEmpty(resolved)) {
                            entries.add(new ListEntry(0, openedIcon, ThreadUtils.toDisplayPath(resolved, true), "", new Object[]{fullPath, zero, ""}, step, 0));
                        }
                    }
                } catch (Throwable ignored) {
                }
                // Runs only when resolving produced nothing, so this category always yields
                // exactly one entry.
                if (entries.size() == 0) {
                    entries.add(new ListEntry(0, null, LocaleHelper.getString(R.string.refresh), "", new Object[]{fullPath, zero, ""}, step, 0));
                }
            } else {
                List names;
                // The model's extension set wins when it is non-empty; otherwise the category's
                // comma-separated list is used. After sorting, {png, jpg} gives ALL (id 0, no
                // filter), JPG (id 1, "*.jpg") and PNG (id 2, "*.png").
                if (extensions.size() == 0) {
                    names = StringUtils2.splitToList(',', 0, 0, FileUrlCheck.getExtensions(category));
                } else {
                    names = new ArrayList(extensions);
                }
                Collections.sort(names);
                entries.add(new ListEntry(0, openedIcon, LocaleHelper.getString(R.string.all), "", new Object[]{FileUrlCheck.toPath(category), zero, ""}, step, 0));
                int index = 0;
                while (index < names.size()) {
                    String extension = (String) names.get(index);
                    index++;
                    entries.add(new ListEntry(index, openedIcon, extension.toUpperCase(Locale.ROOT), "", new Object[]{FileUrlCheck.toPath(category), zero, "*.".concat(extension)}, step, 0));
                }
            }
        } else if (fullPath.startsWith("content")) {
            // A content path gets a single entry labelled "content" that points at the whole path.
            entries.add(new ListEntry(0, openedIcon, "content", "", new Object[]{fullPath, zero, ""}, step, 0));
        } else {
            // Crumbs are made only for the last displaySegments.size() real segments. builtPath
            // still adds every segment, so each crumb's path is the full prefix. Example: 5 real
            // segments and 3 shown segments give crumbs at indexes 2, 3 and 4.
            List segments = AppUtils2.splitPathParts(fullPath);
            boolean isSearch = FileUrlCheck.isSearchUri(fullPath);
            List displaySegments = AppUtils2.splitPathParts(displayPath);
            int size = segments.size();
            String builtPath = "";
            String suffix = "";
            // offset is raised before each add, so the first crumb gets firstOffset + step. The
            // icon and hint checks compare against firstOffset before that raise, so they match
            // only the first crumb.
            int offset = firstOffset;
            int shown = 0;
            for (int index = 0; index < size; index++) {
                String segment = (String) segments.get(index);
                builtPath = StringBuilders.concat(new StringBuilder(builtPath), index > 0 ? "/" : "", segment);
                if (size - displaySegments.size() <= index) {
                    // The last segment of a search path shows its filters
                    if (isSearch && shown == displaySegments.size() - 1) {
                        Uri uri = IoUtils.parseUri(fullPath, false);
                        boolean noText = StringUtils2.isEmpty(uri.getQueryParameter("text"));
                        long type = AppUtils4.parseLongOr(0L, uri.getQueryParameter("type"));
                        // Any search crumb gets at least a space. The type name is added only when
                        // the type is positive and a search text is also present.
                        suffix = " ";
                        if (type > 0L && !noText) {
                            if (type == 1048576L) {
                                suffix = " " + LocaleHelper.getString(R.string.all);
                            } else if (type == 8192L) {
                                suffix = " " + LocaleHelper.getString(R.string.file_empty);
                            } else if (type == 8388608L) {
                                suffix = " " + LocaleHelper.getString(R.string.folder);
                            } else {
                                suffix = " " + FileUrlCheck.getName(type);
                            }
                        }
                        // Size and date filters are added only when positive. Missing or
                        // unparsable values fall back to -1 and are skipped. Sizes go through
                        // formatSizeDecimal with 2; dates go through the shared formatter.
                        long bigger = AppUtils4.parseLongOr(-1L, uri.getQueryParameter("bigger"));
                        if (bigger > 0L) {
                            suffix = StringUtils.builder(suffix, " > ").append(DisplayUtils.formatSizeDecimal(2, bigger)).toString();
                        }
                        long smaller = AppUtils4.parseLongOr(-1L, uri.getQueryParameter("smaller"));
                        if (smaller > 0L) {
                            suffix = StringUtils.builder(suffix, " < ").append(DisplayUtils.formatSizeDecimal(2, smaller)).toString();
                        }
                        long after = AppUtils4.parseLongOr(-1L, uri.getQueryParameter("after"));
                        if (after > 0L) {
                            StringBuilder builder = StringUtils.builder(suffix, " > ");
                            // The date format is built on first use and stored on LocaleHelper, so
                            // later crumbs and later calls reuse it.
                            SimpleDateFormat format = LocaleHelper.dateFormat;
                            if (format == null) {
                                format = LocaleHelper.buildDateFormat(true, true);
                                LocaleHelper.dateFormat = format;
                            }
                            suffix = builder.append(format.format(Long.valueOf(after))).toString();
                        }
                        long before = AppUtils4.parseLongOr(-1L, uri.getQueryParameter("before"));
                        if (before > 0L) {
                            StringBuilder builder = StringUtils.builder(suffix, " < ");
                            SimpleDateFormat format = LocaleHelper.dateFormat;
                            if (format == null) {
                                format = LocaleHelper.buildDateFormat(true, true);
                                LocaleHelper.dateFormat = format;
                            }
                            suffix = builder.append(format.format(Long.valueOf(before))).toString();
                        }
                    }
                    // An empty or "/" prefix is the root. Its crumb is relabelled below and always
                    // points at "/".
                    boolean isRoot = StringUtils2.isEmpty(builtPath) || builtPath.equals("/");
                    // True when the prefix lies strictly below the model's own path, that is,
                    // inside a deeper pending folder.
                    boolean inside = builtPath.startsWith(path.concat("/"));
                    String label = StringBuilders.concat(new StringBuilder(), (String) displaySegments.get(shown), suffix);
                    // Only the first shown crumb gets storage text, and only when that text was
                    // not already preloaded.
                    if (shown == 0 && !preloadInfo) {
                        if (!skipStorageInfo) {
                            storageInfo = getStorageInfo(model, false);
                        }
                        // Storage figures are shown only when exactly one crumb is displayed and
                        // total, free and percent are all non-empty. With a small width limit the
                        // label becomes, for example, "⌂    <free> / <total>   75%".
                        if (storageInfo != null && (displaySegments.size() == 1 && !StringUtils2.isEmpty(storageInfo[1])
                                && !StringUtils2.isEmpty(storageInfo[2]) && !StringUtils2.isEmpty(storageInfo[3]))) {
                            StringBuilder builder = new StringBuilder();
                            // With room for 8 or fewer characters, the label shrinks to a house
                            // glyph, or to a circle where DeviceInfo.hasHomeGlyph is false.
                            if (charWidthLimit <= 8) {
                                if (DeviceInfo.hasHomeGlyph()) {
                                    label = "\u2302";
                                } else {
                                    label = "\u25cb";
                                }
                            }
                            label = builder.append(label).append("    ").append(storageInfo[2]).append(" / ").append(storageInfo[1])
                                    .append("   ").append(storageInfo[3]).toString();
                        } else {
                            if (charWidthLimit <= 8) {
                                if (DeviceInfo.hasHomeGlyph()) {
                                    label = "\u2302";
                                } else {
                                    label = "\u25cb";
                                }
                            }
                            // A one-character label, such as the glyph above, gains "  SMB" and
                            // the dialect text when the model's file system is SMB and the dialect
                            // is non-empty.
                            if (label.length() == 1 && model.getFileSystem() instanceof SmbFileSystem) {
                                String dialect = ((SmbFileSystem) model.getFileSystem()).dialect;
                                if (!StringUtils2.isEmpty(dialect)) {
                                    label = StringUtils.concat(label, "  SMB", dialect);
                                }
                            }
                        }
                    }
                    shown++;
                    // The first crumb gets the storage icon. Crumbs below the model's path get the
                    // plain folder icon; the others get the opened-folder icon.
                    Drawable icon = offset == firstOffset ? storageIcon : !inside ? openedIcon : folderIcon;
                    // Root gets the localized root name when preloading and "#" otherwise. This
                    // overrides any storage or glyph label set above.
                    if (isRoot) {
                        if (preloadInfo) {
                            label = LocaleHelper.getString(R.string.root);
                        } else {
                            label = "#";
                        }
                    }
                    // Only the first crumb carries the storage details as its hint; the others get
                    // an empty hint.
                    String hint = offset == firstOffset && storageInfo != null ? storageInfo[0] : "";
                    Object[] args = {isRoot ? "/" : builtPath, zero, ""};
                    offset += step;
                    entries.add(new ListEntry(shown, icon, label, hint, args, offset, 0));
                }
            }
        }
        // Fallback that guarantees at least one entry: a home entry pointing at the full path, or
        // at "/" when that is empty.
        if (entries.size() == 0) {
            entries.add(new ListEntry(0, storageIcon, LocaleHelper.getString(R.string.home), storageInfo != null ? storageInfo[0] : "", new Object[]{StringUtils2.isEmpty(fullPath) ? "/" : fullPath, zero, ""}, step, 0));
        }
        return entries;
    }

    /**
     * Returns four strings: details text, total size, the second size text and a used percent. All
     * four are empty when the model has no current info. Size lines need the model's cached pair,
     * and mount lines need a volume-registry match; each is added only when present.
     */
    public static String[] getStorageInfo(BaseFileModel model, boolean preload) {
        String details = "";
        String freeText;
        String totalText;
        String percentText;
        if (model.currentInfo != null) {
            long[] space = (long[]) model.cachedLongs.get();
            if (space != null) {
                totalText = DisplayUtils.formatSizeDecimal(2, space[1]);
                // With preload, the second text formats space[0]; without it, space[1] minus
                // space[0]. The percent is ceil((space[1] - space[0]) * 100 / space[1]). Example:
                // {25, 100} gives "75%", with the second text showing 25 when preloading and 75
                // otherwise.
                freeText = DisplayUtils.formatSizeDecimal(2, preload ? space[0] : space[1] - space[0]);
                long capacity = space[1];
                percentText = LocaleHelper.formatPlainNumber((int) Math.ceil((capacity - space[0]) * 100.0F / capacity)) + "%";
                details = LocaleHelper.getString(R.string.total) + ": " + totalText + "\n" + LocaleHelper.getString(R.string.free) + ": " + freeText;
            } else {
                totalText = "";
                freeText = "";
                percentText = "";
            }
            // Mount point, device and file-system type lines follow, separated from any size lines
            // by a newline.
            MountEntry mount = AppImpl.volumeRegistry.findMountFor(model.currentInfo.path, true);
            if (mount != null) {
                if (details.length() > 0) {
                    details = details.concat("\n");
                }
                StringBuilder builder = new StringBuilder(details);
                StringUtils.appendString(R.string.mount_point, ": ", builder);
                StringBuilder deviceBuilder = StringUtils.builder(builder.append(mount.mountPath).toString(), "\n");
                StringUtils.appendString(R.string.device, ": ", deviceBuilder);
                StringBuilder typeBuilder = StringUtils.builder(deviceBuilder.append(mount.device).toString(), "\n");
                StringUtils.appendString(R.string.type, ": ", typeBuilder);
                details = typeBuilder.append(mount.fsType).toString();
            }
        } else {
            totalText = "";
            freeText = "";
            percentText = "";
        }
        return new String[]{details, totalText, freeText, percentText};
    }

    /**
     * Inserts at index with wrap-content width and full height. Focus moves down to the back
     * button, or to the pager id when there is no crumb row. Returns null and adds nothing when
     * the tab row was not created.
     */
    public final TabView addTab(TabView tabView, int index) {
        if (this.tabContainer != null) {
            this.tabContainer.addView(tabView, index, new LayoutParams(-2, -1));
            tabView.setNextFocusDownId(this.backButton != null ? this.backButton.getId() : R.id.pager);
            return tabView;
        }
        return null;
    }

    /**
     * Scrollers fill their viewport and scroll smoothly, with no scroll bar, no fading edge and no
     * focus of their own. The ids 111 and 222 are what the other children's relative layout rules
     * point at.
     */
    public final HorizontalScrollView createScrollView(int id) {
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(getContext());
        AccessibilityUtils.setImportantForAccessibility(horizontalScrollView, 2);
        horizontalScrollView.setId(id);
        horizontalScrollView.setFadingEdgeLength(0);
        horizontalScrollView.setFillViewport(true);
        horizontalScrollView.setSmoothScrollingEnabled(true);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        horizontalScrollView.setFocusable(false);
        horizontalScrollView.setDescendantFocusability(131072);
        return horizontalScrollView;
    }

    /**
     * Children draw first. Then, only when there is no tab row, a listener is set and the
     * selected-indicator drawable has a positive height, the top shadow and the pager's tab
     * indicator are painted on top. top is the negated Y translation, so the strip is drawn at the
     * visible top edge while the bar is shifted. The indicator spans tabLocation[0] to
     * tabLocation[0] + tabLocation[1]; for example, [200, 150] draws from 200 to 350.
     */
    @Override
    public final void dispatchDraw(Canvas canvas) {
        int[] tabLocation;
        super.dispatchDraw(canvas);
        if (this.tabScroller == null && this.tabListener != null && ThemeUtils.getTabIndicatorSelected() != null) {
            int intrinsicHeight = ThemeUtils.getTabIndicatorSelected().getIntrinsicHeight();
            if (intrinsicHeight > 0) {
                MiPager tabPager = this.tabListener.activity.pager;
                if (tabPager != null) {
                    tabLocation = tabPager.getTabLocation();
                    // Refreshed as a side effect of each draw.
                    this.visibleTabCount = tabPager.getCount();
                } else {
                    tabLocation = null;
                }
                if (tabLocation != null) {
                    int top = -((int) BinaryMath.getTranslationYCompat(this));
                    if (ThemeUtils.getBarShadowTop() != null) {
                        ThemeUtils.getBarShadowTop().setBounds(getLeft(), top, getRight(), top + intrinsicHeight);
                        ThemeUtils.getBarShadowTop().draw(canvas);
                    }
                    if (this.visibleTabCount > 1 && tabLocation[1] > 0) {
                        int left = tabLocation[0];
                        ThemeUtils.getTabIndicatorSelected().setBounds(left, top, tabLocation[1] + left, top + intrinsicHeight);
                        ThemeUtils.getTabIndicatorSelected().draw(canvas);
                    }
                }
            }
        }
    }

    /**
     * Null when there is no tab row or the index lies outside 0 to count - 1.
     */
    public final TabView getTab(int index) {
        if (this.tabContainer == null || index < 0 || index >= this.tabContainer.getChildCount()) {
            return null;
        }
        return (TabView) this.tabContainer.getChildAt(index);
    }

    /**
     * Both indexes must be in range before the move, otherwise nothing happens. to is applied
     * after the removal, so moving 0 to 2 in [A, B, C] gives [B, C, A].
     */
    public final void moveTab(int from, int to) {
        if (this.tabContainer != null && from >= 0 && to >= 0 && from < this.tabContainer.getChildCount() && to < this.tabContainer.getChildCount()) {
            View childAt = this.tabContainer.getChildAt(from);
            this.tabContainer.removeViewAt(from);
            this.tabContainer.addView(childAt, to);
        }
    }

    /**
     * Does not add the tab; addTab inserts it. The two colors come from setTabListener, so call
     * this after it.
     */
    public final TabView createTab() {
        return new TabView(getContext(), this.tabListener, this.tabContainer, this.selectedTabColor, this.defaultTextColor, this.maxTabWidth, this.tabTextWidth);
    }

    public TabView getCurrentTab() {
        return this.currentTab;
    }

    public int getTabCount() {
        return this.tabContainer == null ? 0 : this.tabContainer.getChildCount();
    }

    /**
     * Rebuilds the crumb row for the current grid's model. With forceRefresh false, it returns
     * early when the path, crumb path and extension count match the last build. The back button is
     * hidden for category paths and shown otherwise, and that state also picks the separator. Each
     * entry becomes a MiTextView whose id is its position and whose tags carry the entry's path,
     * category, type and filter.
     */
    public final void updateBreadcrumbs(boolean forceRefresh) {
        if (this.breadcrumbContainer == null || !AppImpl.storage.isBreadcrumb()) {
            return;
        }
        if (this.tabListener == null) {
            return;
        }
        BrowseGridView grid = this.tabListener.activity.getCurrentGrid();
        BaseFileModel adapter = grid.getIAdapter();
        String path = adapter.path;
        HashSet extensions = adapter.extensions;
        // A non-empty pending path lets the crumbs reach deeper than the listed folder.
        String crumbPath = adapter.pendingPath;
        if (StringUtils2.isEmpty(crumbPath)) {
            crumbPath = path;
        }
        if (!forceRefresh && path.equals(this.lastPath) && crumbPath.equals(this.lastCrumbPath) && extensions.size() == this.lastEntryCount) {
            return;
        }
        // The cache is stored before both the shortcut and the rebuild, so a repeat call with the
        // same values stops at the check above.
        this.lastPath = path;
        this.lastCrumbPath = crumbPath;
        this.lastEntryCount = extensions.size();
        // Going deeper inside the same folder only moves the selection
        if (!forceRefresh && this.breadcrumbContainer.getChildCount() > 0 && this.lastAdapterId == grid.getId() && !StringUtils2.isEmpty(crumbPath)
                && !path.equals(crumbPath) && VolumeRegistry.isUnderPath(crumbPath, path)) {
            // The number of "/" in the part beyond path is how many crumbs lie past the current
            // folder. Example: path "/a" and crumb path "/a/b/c" leave "/b/c", which has two
            // slashes, so with 5 crumbs the one at index 5 - 2 - 1 = 2 is selected. With path "/"
            // the whole crumb path is scanned.
            String rest = crumbPath.substring("/".equals(path) ? 0 : path.length());
            char[] separators = {'/'};
            Pattern pattern = AppUtils2.appDataPattern;
            ArrayList positions = new ArrayList();
            int length = rest.length();
            for (int i = 0; i < length; i++) {
                if (rest.charAt(i) == separators[0]) {
                    positions.add(Integer.valueOf(i));
                }
            }
            int size = positions.size();
            // With no slash found, the shortcut is dropped and a full rebuild follows.
            if (size > 0) {
                LinearLayout container = this.breadcrumbContainer;
                selectCrumb(container.getChildAt(Math.max(0, container.getChildCount() - size - 1)));
                return;
            }
        }
        // Full rebuild: remember the grid and remove the old crumbs.
        this.lastAdapterId = grid.getId();
        this.breadcrumbContainer.removeAllViews();
        long category = FileUrlCheck.getCategory(path);
        Uri uri = IoUtils.parseUri(path, false);
        // The "type" query value, or 0 when absent, decides which type entry is selected.
        long selectedType = AppUtils4.parseLongOr(0L, uri.getQueryParameter("type"));
        // Visibility 4 hides the back button but keeps its space, and 0 shows it. Its enabled
        // state later picks the crumb separator.
        if (category > 0L) {
            this.backButton.setVisibility(4);
            this.backButton.getLayoutParams().width = DisplayUtils.size10 + DisplayUtils.size5;
            this.backButton.setEnabled(false);
        } else {
            this.backButton.setVisibility(0);
            this.backButton.getLayoutParams().width = DisplayUtils.toggleWidth;
            this.backButton.setEnabled(true);
        }
        // URL-based models skip the storage lookup.
        boolean skipStorageInfo = adapter.isUrl;
        String queryText = uri.getQueryParameter("text");
        ArrayList entries = buildEntries(adapter, path, category, crumbPath, false, skipStorageInfo, extensions);
        // For these category codes, crumbs are matched by extension against the "text" query; all
        // other rows are matched by path or type.
        boolean byExtension = category == 524288L || category == 2097152L || category == 16384L || category == 262144L
                || category == 32768L || category == 65536L || category == 131072L;
        // Crumb text is 10% larger than secondary text, so 14 px gives 15. A non-positive result
        // falls back to the primary size.
        int textSize = (int) (DisplayUtils.secondaryTextSize * 1.1F);
        int count = entries.size();
        int index = 0;
        for (int position = 0; position < count; position++) {
            ListEntry entry = (ListEntry) entries.get(position);
            String entryPath = (String) entry.getDataAt(0);
            Long entryType = (Long) entry.getDataAt(1);
            long entryTypeValue = entryType;
            String filter = (String) entry.getDataAt(2);
            StringBuilder builder = new StringBuilder();
            String prefix = "";
            String label = StringUtils.appendLabel(entry, builder, "");
            boolean selected;
            // Type entries: the first is selected when no type is queried; otherwise the one whose
            // type equals the queried type.
            if (entryTypeValue != 0L) {
                if (selectedType == 0L && index == 0) {
                    selected = true;
                } else {
                    selected = selectedType == entryTypeValue;
                }
            } else if (!byExtension) {
                String basePath;
                int lastIndexOf;
                // Path entries are compared with the model path cut before its last '?', so query
                // parameters do not block the match. A '?' at index 0 leaves the path whole.
                if (!StringUtils2.isEmpty(path) && (lastIndexOf = path.lastIndexOf(63)) > 0) {
                    basePath = path.substring(0, lastIndexOf);
                } else {
                    basePath = path;
                }
                selected = entryPath.equals(basePath);
            } else if (!StringUtils2.isEmpty(queryText)) {
                if (".".concat(label).equalsIgnoreCase(queryText.replace("*", ""))) {
                    selected = true;
                } else {
                    selected = ".".concat(label).equalsIgnoreCase(queryText);
                }
            } else {
                // With no query text, the first crumb is selected.
                selected = index == 0;
            }
            MiTextView view = new MiTextView(getContext());
            view.setId(index);
            view.setFocusable(true);
            view.setTypeface(this.crumbTypeface);
            ViewUtils.setEllipsize(view, TextUtils.TruncateAt.START);
            view.setMaxLines(1);
            view.setMaxWidth(this.maxTabWidth);
            // The first crumb may be narrower than the rest: size10 * 2 against minTabWidth, which
            // is size10 * 4.
            view.setMinWidth(index == 0 ? DisplayUtils.size10 * 2 : this.minTabWidth);
            view.setGravity(8388627);
            view.setPadding(DisplayUtils.size5, 0, 0, 0);
            view.setTextSize(0, textSize > 0 ? (float) textSize : DisplayUtils.primaryTextSize);
            view.setOnClickListener(this.tabClickListener);
            view.setOnLongClickListener(this.longClickListener);
            view.setTag(R.id.select_path, entryPath);
            view.setTag(R.id.category, Long.valueOf(category));
            view.setTag(R.id.category_text, entryType);
            view.setTag(R.id.input_text, filter);
            // Every crumb except the first gets a separator: " »  " on path rows, where the back
            // button is enabled, and " •  " on category rows.
            if (index != 0) {
                prefix = this.backButton.isEnabled() ? " \u00bb  " : " \u2022  ";
            }
            String name = new StringBuilder(prefix).append(label.toUpperCase(LocaleHelper.locale)).toString();
            // Selected crumbs may be up to 80 characters before being cut to 70 plus an ellipsis.
            // Other crumbs are cut to 30 plus an ellipsis when over 37, so a 40-character name
            // becomes 31 characters.
            if (selected) {
                if (name.length() > 80) {
                    name = name.substring(0, 70).concat("\u2026");
                }
            } else if (name.length() > 37) {
                name = name.substring(0, 30).concat("\u2026");
            }
            view.setText(name);
            int selectedColor = this.breadcrumbSelectedColor;
            view.setTextColor(ThemeUtils.createColorStates(this.breadcrumbColor, selectedColor, selectedColor, selectedColor, selectedColor));
            view.setSelected(selected);
            if (selected) {
                // Every matching entry is drawn selected, but the field keeps the last one added.
                this.selectedCrumb = view;
            }
            this.breadcrumbContainer.addView(view, index, new FrameLayout.LayoutParams(-2, -1, 3));
            // Focus goes up to the tab menu button when the tab bar setting is on, otherwise to
            // the top bar; it goes down to the grid.
            view.setNextFocusUpId(AppImpl.storage.isShowTabBar() ? R.id.btn_tab_menu : R.id.top_bar);
            view.setNextFocusDownId(grid.getId());
            index++;
        }
    }

    /**
     * Empties both rows but keeps the containers and buttons, so tabs can be added again without
     * another setTabListener call.
     */
    public final void clearTabs() {
        if (this.breadcrumbContainer != null && this.breadcrumbContainer.getChildCount() > 0) {
            this.breadcrumbContainer.removeAllViews();
        }
        if (this.tabContainer != null && this.tabContainer.getChildCount() > 0) {
            AppLogger.debugTagged("TAB_BAR", "Remove All Tabs\u2026");
            this.tabContainer.removeAllViews();
        }
        this.currentTab = null;
    }

    /**
     * Reports positions in the tab row, not among this layout's own children; returns -1 when
     * there is no tab row.
     */
    @Override
    public final int indexOfChild(View view) {
        if (this.tabContainer != null) {
            return this.tabContainer.indexOfChild(view);
        }
        return -1;
    }

    /**
     * currentTab is cleared whichever tab is removed.
     */
    public final void removeTab(int index) {
        if (this.tabContainer != null) {
            this.tabContainer.removeViewAt(index);
        }
        this.currentTab = null;
    }

    /**
     * x is in tab-row coordinates and is compared with each child's left edge and width. Example:
     * tabs at 0, 100 and 200, each 100 wide. x = 130 is left of the middle at 150, so the slot is
     * 1. x = 260 passes every middle, so it falls back to the last slot, 2. The dragged view is
     * made invisible and moved only when its index changes.
     */
    public final void reorderByDrop(float x, View view) {
        if (this.tabContainer == null || view == null) {
            return;
        }
        // Target slot: first tab whose middle lies right of the drop point
        int target = 0;
        while (true) {
            if (target >= this.tabContainer.getChildCount()) {
                target = -1;
                break;
            }
            View childAt = this.tabContainer.getChildAt(target);
            float left = childAt.getLeft();
            if (x < childAt.getWidth() / 2.0F + left) {
                break;
            }
            target++;
        }
        if (target == -1) {
            target = this.tabContainer.getChildCount() - 1;
        }
        if (this.tabContainer.indexOfChild(view) != target) {
            view.setVisibility(4);
            this.tabContainer.removeView(view);
            this.tabContainer.addView(view, target);
            this.tabsReordered = true;
        }
    }

    /**
     * Tears down and recreates every child from the current settings, so it must run before the
     * other methods and again after those settings change. The crumb cache is reset, which forces
     * the next updateBreadcrumbs to rebuild. charWidthLimit is recomputed here for all instances.
     * Theme colors are read last, once the views exist.
     */
    public final void setTabListener(TabChangeListener host) {
        this.tabListener = host;
        removeAllViews();
        super.setOnClickListener(null);
        setFocusable(false);
        this.tabContainer = null;
        this.breadcrumbContainer = null;
        this.tabMenuButton = null;
        this.backButton = null;
        this.menuButton = null;
        this.tabScroller = null;
        this.breadcrumbScroller = null;
        this.selectedCrumb = null;
        this.lastPath = null;
        this.lastCrumbPath = null;
        this.lastAdapterId = -1;
        Typeface fallback = ThemeUtils.typeface;
        Typeface custom = ThemeUtils.customTypeface;
        // A custom typeface, when set, wins for the crumbs.
        this.crumbTypeface = custom != null ? custom : fallback;
        charWidthLimit = this.maxTabWidth / DisplayUtils.minGridWidth;
        LayoutParams layoutParams;
        // Tab row: the menu button sits at the parent's left (rule 9). The tab scroller sits to
        // its right (rule 1) and stretches to the parent's right (rule 11).
        if (AppImpl.storage.isShowTabBar()) {
            int tabMenu = R.string.tab_menu;
            this.tabMenuButton = new MiImageView(getContext());
            this.tabMenuButton.setId(tabMenu);
            this.tabMenuButton.setFocusable(true);
            this.tabMenuButton.setTag(LocaleHelper.getString(tabMenu));
            this.tabMenuButton.setScaleType(ImageView.ScaleType.CENTER);
            this.tabMenuButton.setOnClickListener(new TabBarClickListener(this, (byte) 0));
            this.tabMenuButton.setOnLongClickListener(new TabLongClickListener((byte) 1));
            this.tabMenuButton.setOnKeyListener(new TabBarKeyListener(this, (byte) 0));
            this.tabMenuButton.setContentDescription(String.valueOf(this.tabMenuButton.getTag()));
            // The final id. Crumb focus links and the rows below refer to this one; the string
            // resource served only for the tag text.
            this.tabMenuButton.setId(R.id.btn_tab_menu);
            layoutParams = new LayoutParams(DisplayUtils.toggleWidth, DisplayUtils.tabBarHeight);
            layoutParams.setMargins(0, 0, 0, 0);
            layoutParams.addRule(9);
            super.addView(this.tabMenuButton, layoutParams);
            this.tabScroller = createScrollView(111);
            layoutParams = new LayoutParams(-2, DisplayUtils.tabBarHeight);
            layoutParams.setMargins(0, 0, 0, 0);
            layoutParams.addRule(11);
            layoutParams.addRule(1, this.tabMenuButton.getId());
            super.addView(this.tabScroller, layoutParams);
            this.tabContainer = new LinearLayout(getContext());
            this.tabContainer.setFocusable(false);
            this.tabContainer.setPadding(0, 0, DisplayUtils.size10 + DisplayUtils.size5, 0);
            // Drag listeners exist only from API 11, which matches dragListener being null on
            // older levels.
            if (DeviceInfo.isApi11()) {
                this.tabContainer.setOnDragListener(this.dragListener);
            }
            this.tabScroller.addView(this.tabContainer, new LayoutParams(-2, -1));
        }
        // Crumb row: the back button sits on the left and the menu button on the right, both below
        // the tab row when it exists (rule 3). The crumb scroller fills the space between them
        // (rules 1 and 0).
        if (AppImpl.storage.isBreadcrumb()) {
            this.backButton = new MiTextView(getContext());
            this.backButton.setId(R.id.breadcrumb_back);
            this.backButton.setTag(LocaleHelper.getString(R.string.back));
            layoutParams = new LayoutParams(DisplayUtils.toggleWidth, DisplayUtils.breadBarHeight);
            layoutParams.setMargins(0, 0, 0, 0);
            layoutParams.addRule(9);
            if (this.tabMenuButton != null) {
                layoutParams.addRule(3, this.tabMenuButton.getId());
            }
            super.addView(this.backButton, layoutParams);
            this.backButton.setTypeface(ThemeUtils.defaultTypeface);
            this.backButton.setMaxLines(1);
            this.backButton.setGravity(17);
            this.backButton.setText("\u25c1");
            this.backButton.setFocusable(true);
            this.backButton.setOnClickListener(new TabBarClickListener(this, (byte) 1));
            this.backButton.setOnLongClickListener(new TabLongClickListener((byte) 2));
            this.backButton.setOnKeyListener(new TabBarKeyListener(this, (byte) 1));
            this.backButton.setContentDescription(String.valueOf(this.backButton.getTag()));
            this.menuButton = new MiTextView(getContext());
            this.menuButton.setId(R.string.menu);
            this.menuButton.setTag(LocaleHelper.getString(R.string.menu));
            layoutParams = new LayoutParams(DisplayUtils.size10 * 4, DisplayUtils.breadBarHeight);
            layoutParams.setMargins(0, 0, 0, 0);
            layoutParams.addRule(11);
            if (this.tabScroller != null) {
                layoutParams.addRule(3, this.tabScroller.getId());
            }
            super.addView(this.menuButton, layoutParams);
            this.menuButton.setTypeface(ThemeUtils.defaultTypeface);
            this.menuButton.setMaxLines(1);
            this.menuButton.setGravity(17);
            this.menuButton.setText("\u2022\u2022\u2022");
            this.menuButton.setFocusable(true);
            this.menuButton.setOnClickListener(new TabBarClickListener(this, (byte) 2));
            this.menuButton.setOnLongClickListener(new TabLongClickListener((byte) 3));
            this.menuButton.setOnKeyListener(new TabBarKeyListener(this, (byte) 2));
            this.menuButton.setContentDescription(String.valueOf(this.menuButton.getTag()));
            this.breadcrumbScroller = createScrollView(222);
            this.breadcrumbScroller.setTag(LocaleHelper.getString(R.string.settings_show_breadcrumb));
            this.breadcrumbScroller.setContentDescription(String.valueOf(this.breadcrumbScroller.getTag()));
            layoutParams = new LayoutParams(-2, DisplayUtils.breadBarHeight);
            layoutParams.setMargins(0, 0, 0, 0);
            layoutParams.addRule(5, -1);
            layoutParams.addRule(1, this.backButton.getId());
            layoutParams.addRule(0, this.menuButton.getId());
            if (this.tabScroller != null) {
                layoutParams.addRule(3, this.tabScroller.getId());
            }
            super.addView(this.breadcrumbScroller, layoutParams);
            this.breadcrumbContainer = new LinearLayout(getContext());
            this.breadcrumbContainer.setFocusable(false);
            this.breadcrumbContainer.setPadding(0, 0, DisplayUtils.size10 + DisplayUtils.size5, 0);
            this.breadcrumbScroller.addView(this.breadcrumbContainer, new LayoutParams(-2, -1));
        }
        // Missing theme keys fall back to black. The crumb colors instead default to the secondary
        // grid colors passed through ColorMath.toHex.
        this.selectedTabColor = ThemeUtils.getColor("TEXT_BAR_TAB_SELECTED", "#000000");
        this.defaultTextColor = ThemeUtils.getColor("TEXT_BAR_TAB_DEFAULT", "#000000");
        int secondary = ThemeUtils.getColor("TEXT_GRID_SECONDARY", "#000000");
        int secondaryInverse = ThemeUtils.getColor("TEXT_GRID_SECONDARY_INVERSE", "#000000");
        this.breadcrumbColor = ThemeUtils.getColor("TEXT_BREADCRUMB", ColorMath.toHex(secondary, true, true));
        this.breadcrumbSelectedColor = ThemeUtils.getColor("TEXT_BREADCRUMB_SELECTED", ColorMath.toHex(secondaryInverse, true, true));
        if (this.tabMenuButton != null) {
            ViewUtils.setBackground(this.tabMenuButton, ThemeUtils.getTabBackground(true));
            this.tabMenuButton.setRippleColor(ThemeUtils.getColor("HIGHLIGHT_BAR_TAB_BUTTONS", "#000000"));
            this.tabMenuButton.setImageDrawable(ThemeUtils.buildActionDrawable(null, IconRes.button_tab_menu, false));
        }
        if (this.backButton != null) {
            this.backButton.setTextColor(ThemeUtils.createColorStates(this.breadcrumbColor, this.breadcrumbSelectedColor, this.breadcrumbSelectedColor, this.breadcrumbSelectedColor, this.breadcrumbSelectedColor));
        }
        if (this.menuButton != null) {
            this.menuButton.setTextColor(ThemeUtils.createColorStates(this.breadcrumbColor, secondaryInverse, secondaryInverse, secondaryInverse, secondaryInverse));
        }
        if (this.tabScroller != null) {
            ViewUtils.setBackground(this.tabScroller, ThemeUtils.getDrawable(IconRes.bar_tab, true, false));
        }
    }

    /**
     * getChildAt returns null for an index out of range, so such calls do nothing.
     */
    public final void setTabHighlighted(boolean highlighted, int index) {
        if (this.tabContainer == null) {
            return;
        }
        TabView tab = (TabView) this.tabContainer.getChildAt(index);
        if (tab != null) {
            tab.highlighted = highlighted;
            tab.indicator.setShown(highlighted);
            tab.invalidate();
        }
    }

    /**
     * Ignores null views, a missing crumb row and the crumb already selected. The scroll to the
     * new crumb is posted 50 ms later on crumbHandler and replaces any scroll still pending, so
     * rapid calls scroll only once.
     */
    public final void selectCrumb(View view) {
        if (view == null || this.breadcrumbScroller == null || view == this.selectedCrumb) {
            return;
        }
        if (this.selectedCrumb != null) {
            this.selectedCrumb.setSelected(false);
        }
        this.selectedCrumb = (MiTextView) view;
        this.selectedCrumb.setSelected(true);
        MiTextView crumb = this.selectedCrumb;
        if (crumb != null) {
            this.crumbHandler.removeCallbacksAndMessages(null);
            this.crumbHandler.postDelayed(new TabScrollRunnable(this, crumb, (byte) 1), 50L);
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Chains D-pad focus between the rows. The menu button and the tab scroller lead down to the
     * back button. The back button, the menu button and the tab scroller lead up to the tab menu
     * button. Without a tab row, both crumb buttons lead up to the top bar.
     */
    public final void updateFocusLinks() {
        // Assumes tabScroller exists whenever tabMenuButton does, and menuButton whenever
        // backButton does. setTabListener creates them in those pairs.
        if (this.tabMenuButton != null) {
            this.tabMenuButton.setNextFocusUpId(R.id.top_bar);
            if (this.backButton != null) {
                this.tabMenuButton.setNextFocusDownId(this.backButton.getId());
                if (DeviceInfo.isApi11()) {
                    this.tabMenuButton.setNextFocusForwardId(this.backButton.getId());
                }
                this.tabScroller.setNextFocusDownId(this.backButton.getId());
            }
        }
        if (this.backButton != null) {
            if (this.tabMenuButton != null) {
                this.backButton.setNextFocusUpId(this.tabMenuButton.getId());
                this.menuButton.setNextFocusUpId(this.tabMenuButton.getId());
                this.tabScroller.setNextFocusUpId(this.tabMenuButton.getId());
                return;
            }
            this.backButton.setNextFocusUpId(R.id.top_bar);
            this.menuButton.setNextFocusUpId(R.id.top_bar);
        }
    }

    /**
     * Passes forceRefresh false, so the crumbs still rebuild only when the new tab's grid shows a
     * different path, crumb path or extension count.
     */
    public void setCurrentTab(TabView tabView) {
        if (this.currentTab != tabView) {
            this.currentTab = tabView;
            updateBreadcrumbs(false);
        }
    }

    /**
     * Only stores the listener; the layout's own click handling is not changed here.
     */
    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.outerClickListener = onClickListener;
    }

    /**
     * Selects the tab at index and gives every other tab back its unselected color states. It then
     * posts a scroll to that tab 50 ms later on tabHandler, dropping any scroll still pending.
     */
    public void setTabIndex(int index) {
        if (this.tabContainer != null && index >= 0 && index <= getTabCount()) {
            int tabCount = getTabCount();
            for (int i = 0; i < tabCount; i++) {
                TabView tabView = (TabView) this.tabContainer.getChildAt(i);
                if (i == index) {
                    tabView.select();
                } else {
                    tabView.setTextColor(ThemeUtils.createColorStates(tabView.unselectedColor, tabView.selectedColor, tabView.selectedColor, tabView.selectedColor, tabView.selectedColor));
                    tabView.selected = false;
                    tabView.invalidate();
                }
            }
            View childAt = this.tabContainer.getChildAt(index);
            if (childAt != null) {
                this.tabHandler.removeCallbacksAndMessages(null);
                this.tabHandler.postDelayed(new TabScrollRunnable(this, childAt, (byte) 0), 50L);
            }
        }
    }
}

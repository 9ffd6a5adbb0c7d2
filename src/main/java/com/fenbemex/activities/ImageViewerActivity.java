/*
 * Shows images as a swipeable slideshow with optional timed auto-slide, and saves the viewer's
 * display settings. onCreate reads each setting through getSetting, configures the slider and the
 * loading spinner, and then calls reload. reload clears the old pages and starts a new loader
 * thread, which it keeps in loadThread. loadImages builds the page list and a start index from the
 * intent and posts them through handler. It checks its own thread for interruption so that a newer
 * reload or onDestroy can abandon it. pageKey links the two ends: loadImages sets it and restores
 * the saved page, and onPause saves the current page under it.
 */
package com.fenbemex.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.fenbemex.AppImpl;
import com.fenbemex.providers.FileProvider;
import com.fenbemex.widgets.MiCircleView;
import com.fenbemex.widgets.MiSliderLayout;

import exceptions.LollipopStorageAccessDeniedException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import libs.AbstractFileSystem;
import libs.ListEntry;
import libs.AppLogger;
import libs.AppUtils2;
import libs.AppUtils3;
import libs.AppUtils4;
import libs.EncryptionChecker;
import libs.ColorMath;
import libs.DeviceInfo;
import libs.Dimens2;
import libs.DispatchRunnable;
import libs.DispatchTask2;
import com.fenbemex.beta.R;
import libs.IconRes;
import libs.MediaSorter;
import libs.FileEntry7;
import libs.FileUrlCheck;
import libs.FileVisitor;
import libs.ImagePage;
import libs.ImageUtils;
import libs.InterruptibleThread;
import libs.IoUtils;
import libs.ListClickHandler;
import libs.LocaleHelper;
import libs.MenuClickListener;
import libs.MenuItemAdapter;
import libs.OptionDialog;
import libs.ResourceIds;
import libs.VarargsPredicate;
import libs.SettingsStore;
import libs.SlideCallback;
import libs.SliderAnimator;
import libs.SliderPagerAdapter;
import libs.StringUtils;
import libs.StringUtils2;
import libs.TaskDispatcher;
import libs.ThemeUtils;
import libs.ThreadUtils;
import libs.UsbStorageHelper;
import libs.ViewClickListener2;
import libs.ViewIds;
import libs.ViewUtils;
import libs.WorkerLock;

public class ImageViewerActivity extends ToolbarActivity {
    /**
     * SETTING_KEY is the preferences key that saveSettings writes the settings text under and that
     * getSetting loads the properties from.
     */
    private static final String TAG="ImageViewerAct", SETTING_KEY="image_viewer";
    public static final int DEFAULT_MODE = 0;
    /**
     * animation, background, shuffled and duration are filled from the settings in onCreate and
     * written back by saveSettings.
     */
    public int animation;
    public String background;
    public boolean shuffled;
    public long duration;
    // Paging
    public int pageKey;
    /**
     * Only its size is read here: buildTitle adds a selected-count suffix when it is non-empty.
     */
    public final ArrayList items = new ArrayList<>();
    // Handler
    public final Handler handler = AppUtils4.newHandler();
    // View
    public MiCircleView mainImageLoader;
    public MiSliderLayout slider;
    // Utils
    public InterruptibleThread loadThread;

    public final MenuClickListener popupListener = new MenuClickListener(this, (byte)3);

    /**
     * Devices without lock-screen wallpaper support skip the choice and call requestThumbnail with
     * 0 on a background thread. Other devices get a dialog with three targets, whose pick goes to
     * a ListClickHandler built with the entry and callback.
     */
    public static void open(final Activity activity, final FileEntry7 entry, final VarargsPredicate callback) {
        final VarargsPredicate listener = callback;
        if (!DeviceInfo.supportsLockScreenWallpaper()) {
            new InterruptibleThread(() -> ImageUtils.requestThumbnail(entry, 0, activity, listener)).start();
            return;
        }
        final String[] d = new String[] { LocaleHelper.getString(R.string.all), LocaleHelper.getString(R.string.home_screen), LocaleHelper.getString(R.string.lock_screen) };
        final OptionDialog dialog = new OptionDialog(activity, LocaleHelper.getString(R.string.options), null);
        dialog.setItems(d, new ListClickHandler(activity, entry, callback, (byte)7, false));
        // The dialog cannot be dismissed without choosing one of the three options.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * FileVisitor fills treeMap with lists of entries found under str, and passes thread on so the
     * walk can be stopped. Each list is sorted by MediaSorter and appended in the TreeMap's key
     * order. Groups keyed A:[b,a] and B:[c] give a, b, c, assuming the sorter orders b after a.
     */
    public static ArrayList list(final AbstractFileSystem fileSystem, final String str, final Thread thread) {
        final TreeMap treeMap = new TreeMap();
        fileSystem.walk(str, new FileVisitor(thread, treeMap, (byte)1));
        final ArrayList list = new ArrayList();
        final MediaSorter fileComparator = new MediaSorter();
        final Iterator iterator = treeMap.values().iterator();
        while (iterator.hasNext()) {
            final List list2 = (List)iterator.next();
            fileComparator.sortList(list2);
            list.addAll(list2);
        }
        return (ArrayList)list;
    }

    /**
     * rootLayout's visibility 0 is View.VISIBLE. A visible bar is passed (false, true) and a
     * hidden one (true, false).
     */
    public final void toggleBars() {
        animateTopBar(!(rootLayout.getVisibility() == 0), rootLayout.getVisibility() == 0);
    }

    /**
     * With n=3, n2=10 and two selected items the result is "3/10 - " plus x_selected formatted
     * with the count 2. With no selected items it is just "3/10".
     */
    public final String buildTitle(final int n, final int n2) {
        final StringBuilder sb = new StringBuilder();
        sb.append(n).append("/").append(n2);
        String s;
        if (items.size() > 0) {
            s = " - " + LocaleHelper.getStringFor(R.string.x_selected, LocaleHelper.currentLocale, new Object[] { LocaleHelper.formatCount(new Point(items.size(), 0), false) });
        } else {
            s = "";
        }
        sb.append(s);
        return sb.toString();
    }

    /**
     * Does nothing unless auto-slide is on. It lets the screen turn off again and reapplies the
     * slider's preset transformer. It then cancels the pending slide task and its timer and clears
     * both flags, so the next start has to set them up again.
     */
    public final void stopAutoSlide() {
        if (slider.autoSlide) {
            setKeepScreenOn(false);
            final MiSliderLayout layout = slider;
            layout.applyTransformer(layout.presetTransformer, 400, (Interpolator) ThemeUtils.loadAnimation(false, ViewIds.pager_interpolator));
            TimerTask slideTask = layout.slideTask;
            if (slideTask != null) {
                slideTask.cancel();
            }
            final Timer timer = layout.timer;
            if (timer != null) {
                timer.cancel();
            }
            layout.autoSlide = false;
            layout.started = false;
        }
    }

    /**
     * Calls applyPalette(null) on the current page and on each neighbour that exists. At position
     * 0 of 3 pages only pages 0 and 1 are touched. Any failure is ignored.
     */
    public final void recycleNeighbors() {
        try {
            if (slider != null) {
                final int currentPosition = slider.getCurrentPosition();
                if (currentPosition >= 1) {
                    slider.getAdapter().getItem(currentPosition - 1).applyPalette(null);
                }
                slider.getAdapter().getItem(currentPosition).applyPalette(null);
                if (currentPosition < slider.getSliderCount() - 1) {
                    slider.getAdapter().getItem(currentPosition + 1).applyPalette(null);
                }
            }
        } catch (Throwable t) {}
    }

    public final void reload(final Intent intent) {
        // The old loader is interrupted first; loadImages checks interruption before posting, so
        // its result is dropped.
        if (loadThread != null && !loadThread.isInterrupted()) {
            loadThread.interrupt();
        }
        mainImageLoader.show();
        final SliderPagerAdapter adapter = slider.getAdapter();
        if (adapter != null) {
            // The adapter's own list is snapshotted because it is cleared right after. The copy is
            // what the background DispatchRunnable receives, while the slider is emptied
            // immediately.
            final ArrayList<ImagePage> items = (ArrayList<ImagePage>)adapter.items;
            final ArrayList<ImagePage> itemsCopy = new ArrayList<ImagePage>(items);
            for (final ImagePage page : itemsCopy) {
                page.recycle2(false);
            }
            new Thread(new DispatchRunnable((ArrayList)itemsCopy, (byte) 3)).start();
            items.clear();
            adapter.notifyDataSetChanged();
        }
        (loadThread = new InterruptibleThread(new TaskDispatcher(this, intent, (byte)27))).start();
    }

    /**
     * Writes the same values twice: as a Properties object cached on the store, and as
     * newline-separated key=value text committed under SETTING_KEY. The key names must match those
     * onCreate reads. "sharpen" holds slider.reverse, which onCreate restores into slider.reverse.
     */
    public final void saveSettings() {
        final SettingsStore storage = AppImpl.storage;
        final int animation = this.animation;
        final int orientation = this.orientation;
        final long duration = this.duration;
        final boolean shuffled = this.shuffled;
        final boolean fullscreen = this.fullScreen;
        final String background = this.background;
        final boolean reverse = slider.reverse;
        final Properties properties = new Properties();
        properties.setProperty("animation", String.valueOf(animation));
        properties.setProperty("orientation", String.valueOf(orientation));
        properties.setProperty("duration", String.valueOf(duration));
        properties.setProperty("shuffled", String.valueOf(shuffled));
        properties.setProperty("fullscreen", String.valueOf(fullscreen));
        properties.setProperty("background", background);
        properties.setProperty("sharpen", String.valueOf(reverse));
        final StringBuilder sb = new StringBuilder();
        sb.append("animation=");
        sb.append(animation);
        sb.append("\n");
        sb.append("orientation=");
        sb.append(orientation);
        sb.append("\n");
        sb.append("duration=");
        sb.append(duration);
        sb.append("\n");
        sb.append("shuffled=");
        sb.append(shuffled);
        sb.append("\n");
        sb.append("fullscreen=");
        sb.append(fullscreen);
        sb.append("\n");
        sb.append("background=");
        sb.append(background);
        sb.append("\n");
        sb.append("sharpen=");
        sb.append(reverse);
        final String value = sb.toString();
        final SharedPreferences.Editor edit = storage.editor;
        edit.putString(SETTING_KEY, value);
        // commit writes synchronously, so the text is stored before the cache is replaced.
        edit.commit();
        // Replaces the cache so that later getSetting calls see these values without reloading the
        // stored text.
        storage.viewerProperties = properties;
    }

    /**
     * Picks one of four sources: several intent URIs, an archive root, a folder listing, or the
     * single file alone. It then posts the pages and a start index, unless its thread was
     * interrupted or storage access was denied.
     */
    public final void loadImages(final Intent intent) {
        final Thread currentThread = Thread.currentThread();
        final ArrayList<ImagePage> list = new ArrayList<ImagePage>();
        Uri uri = ViewUtils.getIntentUri(intent);
        final List<String> intentUris = BaseActivity.getIntentUris(intent);
        FileEntry7 fileEntry;
        if (intentUris != null && intentUris.size() > 0) {
            if (intentUris.size() == 1) {
                // A single URI replaces the intent's own URI and goes through the normal
                // single-file path below.
                uri = IoUtils.parseUri((String) intentUris.get(0), false);
            }
            else {
                // Several items were passed: show just those images
                for (final String s : intentUris) {
                    // Stops without posting if a newer reload interrupted this loader.
                    if (ThreadUtils.isInterrupted(currentThread)) {
                        return;
                    }
                    final String path = AppUtils2.uriToPath(IoUtils.parseUri(s, false));
                    final FileEntry7 entry = FileEntry7.create(path, "", EncryptionChecker.open(path, null, true, true), false);
                    // Entries whose category differs from 16384L are skipped.
                    if (entry.category != 16384L) {
                        if (intentUris.size() != 1) {
                            continue;
                        }
                    }
                    list.add(new ImagePage(entry));
                }
                // Multi-URI lists always start at page 0.
                handler.post(new DispatchTask2(this, currentThread, list, 0));
                return;
            }
        }
        if (uri == null) {
            AppLogger.errorTagged(TAG, "No file!");
            // With no URI at all, an error is logged and the entry is built from
            // FileUrlCheck.archiveSet(16384L) instead.
            uri = IoUtils.parseUri(FileUrlCheck.archiveSet(16384L), false);
        }
        fileEntry = BaseActivity.createFromIntent(intent, uri, true);
        final String authority = uri.getAuthority();
        final String scheme = uri.getScheme();
        // True when the entry's path equals the path of its file system and that file system is an
        // archive.
        final boolean isArchiveRoot = fileEntry.getFileSystem().isArchive() && fileEntry.path.equals(fileEntry.getFileSystem().getPath());
        if (ThreadUtils.isInterrupted(currentThread)) {
            return;
        }
        List<FileEntry7> list2;
        // The caller's folder index is used only when the flag is set, the package_name extra
        // equals this app's package, and the URI is either not a content URI or uses this app's
        // FileProvider authority.
        if (intent.getBooleanExtra("current_folder_count", false) && AppUtils4.getPackageName().equals(intent.getStringExtra("package_name")) && (!"content".equalsIgnoreCase(scheme) || FileProvider.AUTHORITY.equals(authority))) {
            list2 = BaseActivity.loadItems(intent.getIntExtra("current_folder_idx", 0), 16384L, fileEntry);
        }
        else {
            list2 = null;
        }
        List<FileEntry7> list3 = list2;
        // Without a caller listing, the parent folder is listed unless it is the root. The listing
        // is adopted only if it has more than one child. A sort failure keeps the unsorted order,
        // and a listing failure leaves list3 null, so only the single file is shown.
        if (list2 == null && !fileEntry.getParentPath().equals(fileEntry.getFileSystem().getRootPath())) {
            // Fall back to the images of the parent folder
            try {
                final List<FileEntry7> siblings = fileEntry.getFileSystem().listChildren(fileEntry.getParentPath());
                if (siblings.size() > 1) {
                    try {
                        new MediaSorter().sortList(siblings);
                    }
                    catch (Throwable t) {}
                    list3 = siblings;
                }
            }
            catch (Throwable t) {}
        }

        int pageIndex = -1;
        // For an archive this is the archive path, otherwise the parent folder. It decides whether
        // hidden entries are shown.
        final String link = isArchiveRoot ? fileEntry.path : fileEntry.getParentPath();
        Throwable error = null;
        if (isArchiveRoot) {
            try {
                // Archives are always shown on a black background.
                background = "#000000";
                final ArrayList list5 = list(fileEntry.getFileSystem(), fileEntry.path, currentThread);
                for (final Object entry : list5) {
                    list.add(new ImagePage((FileEntry7) entry));
                }
                pageKey = fileEntry.hashId;
                pageIndex = 0;
                // Restore the last viewed page of this archive
                try {
                    final SharedPreferences preferences = getPreferences(0);
                    pageIndex = preferences.getInt("PAGE" + pageKey, 0);
                    if (preferences.getAll().size() > 100) {
                        final SharedPreferences.Editor edit = preferences.edit();
                        edit.clear();
                        ViewUtils.saveEditor(edit);
                    }
                }
                catch (Throwable t) {}
            }
            catch (Throwable t2) {
                // A failure while listing the archive is kept and handled after all branches.
                error = t2;
            }
        }
        else if (list3 == null) {
            try {
                list.add(new ImagePage(fileEntry));
                pageIndex = 0;
            }
            catch (Throwable t) {
                error = t;
            }
        }
        else {
            try {
                // A one-entry listing only copies the entry's storageId into fileEntry, plus its
                // size and date when positive. No page is added, so the fallback below adds
                // fileEntry at index 0.
                if (list3.size() == 1) {
                    final FileEntry7 entry2 = (FileEntry7) list3.get(0);
                    fileEntry.setStorageId(entry2.storageId);
                    if (entry2.size > 0L) {
                        fileEntry.setSize(entry2.size);
                    }
                    if (entry2.date > 0L) {
                        fileEntry.date = entry2.date;
                    }
                }
                else {
                    final boolean showHidden = AppImpl.zipHelper.shouldShowPath(link);
                    int index = 0;
                    boolean found = false;
                    for (final FileEntry7 entry3 : list3) {
                        if (ThreadUtils.isInterrupted(currentThread)) {
                            return;
                        }
                        final boolean isCurrent;
                        // Entries with storageId "0" are matched to the opened file by path, all
                        // others by id.
                        if ("0".equals(entry3.storageId)) {
                            isCurrent = entry3.path.equals(fileEntry.path);
                        }
                        else {
                            isCurrent = entry3.id == fileEntry.id;
                        }
                        // The opened file is always kept. Other entries are dropped if they are
                        // directories, have a category other than 16384L, or are hidden while
                        // hidden files are not shown.
                        if (!isCurrent) {
                            if (entry3.isDirectory) {
                                continue;
                            }
                            if (entry3.category != 16384L) {
                                continue;
                            }
                            if (!showHidden && entry3.isHidden()) {
                                continue;
                            }
                        }
                        // index counts only the pages added, so it is a position in list. For
                        // [dir, a.jpg, b.jpg] with b.jpg opened, the list is [a, b] and pageIndex
                        // is 1.
                        if (!found && isCurrent) {
                            pageIndex = index;
                            found = true;
                        }
                        list.add(new ImagePage(entry3));
                        ++index;
                    }
                }
            }
            catch (Throwable t) {
                error = t;
            }
        }
        if (error != null) {
            AppLogger.errorFormat(TAG, "Listing:", StringUtils2.getStackTrace(error));
            // On denied storage access nothing is posted. Other errors fall through to the
            // single-page fallback below.
            if (error instanceof LollipopStorageAccessDeniedException) {
                return;
            }
        }
        if (!ThreadUtils.isInterrupted(currentThread)) {
            // With no pages or no match, fileEntry is inserted at the front and shown first. This
            // also happens when other pages exist but the opened file was not among them.
            if (list.size() <= 0 || pageIndex < 0) {
                pageIndex = 0;
                list.add(0, (ImagePage)new ImagePage(fileEntry));
            }
            handler.post((Runnable)new DispatchTask2(this, currentThread, (ArrayList)list, pageIndex));
        }
    }

    @Override
    public final boolean dispatchKeyEvent(final KeyEvent keyEvent) {
        // The slider sees only the key events the base class did not consume.
        return super.dispatchKeyEvent(keyEvent) || (slider != null && slider.dispatchKeyEvent(keyEvent));
    }

    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        if (id == R.id.overflow) {
            onMoreMenuClick(view);
        }
        else if (id == R.id.toggle) {
            onBackPressed();
        }
        else if (id == R.id.btn_left) {
            // Going back needs more than one page. The current page's gallery is marked inactive
            // before scrolling to the previous position.
            if (slider != null && slider.getSliderCount() > 1) {
                if (slider.currentPage != null && slider.currentPage.gallery != null) {
                    slider.currentPage.gallery.active = false;
                }
                slider.scrollToPage(true, slider.getCurrentPosition() - 1);
            }
        }
        else if (id == R.id.btn_right && slider != null) {
            slider.next();
        }
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        initContentView(true, ResourceIds.page_viewer_image);
        setTitle(LocaleHelper.getString(R.string.image_viewer));
        styleTitleViews(-16777216);
        setupBackButton();
        setupOverflowButton();
        // Each setting's default applies when the stored properties lack the key.
        setFullScreen(Boolean.parseBoolean(getSetting("fullscreen", "true")));
        final boolean sharpen = Boolean.parseBoolean(getSetting("sharpen", "false"));
        background = getSetting("background", "").trim();
        // Sets the inherited orientation field and updates the tracker with the same value.
        updateOrientationTracker(orientation = Integer.parseInt(getSetting("orientation", "0")));
        // parseInt and parseLong are given defaults of 2 and 3200 as their first arguments,
        // alongside the stored text.
        animation = AppUtils4.parseInt(2, getSetting("animation", String.valueOf(2)));
        shuffled = Boolean.parseBoolean(getSetting("shuffled", "false"));
        duration = AppUtils4.parseLong(3200L, getSetting("duration", String.valueOf(3200L)));
        contentContainer.setOnClickListener(new ViewClickListener2(this, (byte) 4));
        // The tint colour with alpha 180 is shared by the slider's lastIndex and the spinner's
        // circle colour.
        final int alphaComponent = ColorMath.setAlphaComponent(ThemeUtils.getColor("TINT_POPUP_CONTROLS_PRESSED", "#000000"), 180);
        slider = (MiSliderLayout)findViewById(R.id.slider);
        slider.applyTransformer(animation, 240, (Interpolator) ThemeUtils.loadAnimation(false, ViewIds.pager_interpolator));
        slider.setDuration(duration);
        slider.lastIndex = alphaComponent;
        slider.host = this;
        slider.animator = new SliderAnimator(this, (byte) 0);
        slider.reverse = sharpen;
        slider.setOnSlide(new SlideCallback(this, (byte) 17));
        // The right and left button views are both wired to onClick, which tells them apart by
        // view id.
        final ViewGroup rootLayout = (ViewGroup)findViewById(R.id.btn_right);
        rootLayout.setContentDescription(LocaleHelper.getString(R.string.next));
        rootLayout.setOnClickListener((View.OnClickListener)this);
        final ViewGroup rootLayout2 = (ViewGroup)findViewById(R.id.btn_left);
        rootLayout2.setContentDescription(LocaleHelper.getString(R.string.previous));
        rootLayout2.setOnClickListener((View.OnClickListener)this);
        mainImageLoader = (MiCircleView)findViewById(R.id.main_image_loader);
        mainImageLoader.circleState.setColors(0, alphaComponent, 0);
        mainImageLoader.invalidate();
        mainImageLoader.show();
        // reload runs last because it uses mainImageLoader and slider, which are found just above.
        reload(getIntent());
    }

    @Override
    public final void onDestroy() {
        // Calls prepareSlider on the current page and on each neighbour that exists. The bounds
        // checks are the same as in recycleNeighbors, and errors are logged rather than thrown.
        final MiSliderLayout slider = this.slider;
        int currentPosition;
        if (slider != null) {
            currentPosition = slider.getCurrentPosition();
        }
        else {
            currentPosition = 0;
        }
        try {
            if (this.slider != null) {
                if (currentPosition >= 1) {
                    this.slider.prepareSlider(currentPosition - 1);
                }
                this.slider.prepareSlider(currentPosition);
                if (currentPosition < this.slider.getSliderCount() - 1) {
                    this.slider.prepareSlider(currentPosition + 1);
                }
            }
        }
        catch (Throwable t) {
            AppLogger.errorFormat(TAG, "OND", StringUtils2.getStackTrace(t));
        }
        ImageUtils.clearCache();
        if (this.loadThread != null && !this.loadThread.isInterrupted()) {
            this.loadThread.interrupt();
        }
        // currentIndex is static and outlives the activity, so it is reset before the next viewer
        // opens.
        MiSliderLayout.currentIndex = 0;
        super.onDestroy();
    }

    @Override
    public void onMoreMenuClick(final View anchorView) {
        // Adjusts the inflated menu before showing it. Fullscreen and sharpen get check icons for
        // their current state. Animation is removed when animations are off and gets an ellipsis
        // otherwise. Set-as gets the wallpaper title. Print is removed when printing is
        // unsupported. Share and orientation-by get an ellipsis. Move-to, background, edit, rotate
        // and metadata stay as inflated.
        final ArrayList<ListEntry> menu = AppUtils3.inflateMenu(this, R.menu.gallery_menu);
        final Drawable checkedIcon = ThemeUtils.getDrawable(IconRes.btn_check_on, false, false);
        final Drawable uncheckedIcon = ThemeUtils.getDrawable(IconRes.btn_check_off, false, false);
        slider.getCurrentSlider();
        // An explicit iterator is used so that entries can be removed during the loop with
        // iterator.remove.
        final Iterator<ListEntry> iterator = menu.iterator();
        while (iterator.hasNext()) {
            final ListEntry appEntry = iterator.next();
            final int itemId = appEntry.itemId;
            if (itemId == R.id.menu_fullscreen) {
                boolean checked;
                if (fullScreen) {
                    checked = true;
                }
                else {
                    checked = false;
                }
                Drawable icon;
                if (checked) {
                    icon = checkedIcon;
                }
                else {
                    icon = uncheckedIcon;
                }
                appEntry.icon = icon;
                appEntry.setChecked(checked);
            }
            else if (itemId == R.id.menu_sharpen) {
                final boolean reverse = slider.reverse;
                Drawable icon2;
                if (reverse) {
                    icon2 = checkedIcon;
                }
                else {
                    icon2 = uncheckedIcon;
                }
                appEntry.icon = icon2;
                appEntry.setChecked(reverse);
            }
            else if (itemId == R.id.menu_move_to) {}
            else if (itemId != R.id.menu_share && itemId != R.id.menu_orientation_by) {
                if (itemId == R.id.menu_animation) {
                    if (!AppImpl.storage.isAnimations()) {
                        iterator.remove();
                    }
                    else {
                        appEntry.title = StringUtils.appendTitle(appEntry, new StringBuilder(), "…");
                    }
                }
                else if (itemId == R.id.menu_set_as) {
                    appEntry.title = LocaleHelper.getString(R.string.set_as_wallpaper);
                }
                else {
                    if (itemId == R.id.menu_background) {
                        continue;
                    }
                    if (itemId == R.id.menu_edit) {
                        continue;
                    }
                    if (itemId == R.id.menu_rotate) {
                        continue;
                    }
                    if (itemId == R.id.menu_metadata) {
                        continue;
                    }
                    if (itemId == R.id.menu_print && !DeviceInfo.supportsPrinting()) {
                        iterator.remove();
                    }
                }
            }
            else {
                appEntry.title = StringUtils.appendTitle(appEntry, new StringBuilder(), "…");
            }
        }
        popup.setAdapter(new MenuItemAdapter(this, menu, Dimens2.popup_item_height, 0));
        popup.setItemClickListener(popupListener);
        popup.show(anchorView);
    }

    @Override
    public final void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // A new intent replaces the whole page list through the same path as onCreate.
        reload(intent);
    }

    @Override
    public final void onPause() {
        // The current position is saved under "PAGE" plus pageKey, the key loadImages reads, and
        // only while an archive is open.
        final int currentPosition = (slider != null) ? slider.getCurrentPosition() : 0;
        if (this.pageKey != 0 && currentPosition >= 0) {
            try {
                final SharedPreferences.Editor edit = getPreferences(0).edit();
                edit.putInt("PAGE" + this.pageKey, currentPosition);
                ViewUtils.saveEditor(edit);
            }
            catch (Throwable t) {}
        }
        stopAutoSlide();
        if (DeviceInfo.shouldTrimMemory()) {
            UsbStorageHelper.getInstance().trimMemory(40);
        }
        AppImpl.startBackgroundTask();
        super.onPause();
        // Wake up waiting workers, then pause them
        final WorkerLock worker = (WorkerLock) UsbStorageHelper.getInstance().listeners;
        synchronized (worker.lock) {
            worker.lock.notifyAll();
        }
        worker.setPaused(true);
    }

    @Override
    public final void onResume() {
        super.onResume();
        final WorkerLock worker = (WorkerLock) UsbStorageHelper.getInstance().listeners;
        // Clears the paused flag before waking the waiters, so that they see it cleared.
        worker.paused = false;
        synchronized (worker.lock) {
            worker.lock.notifyAll();
        }
    }

    /**
     * Loads the properties from storage on first use and caches them on the store. Later calls
     * read the cache, which saveSettings replaces.
     */
    public static String getSetting(final String key, final String defaultValue) {
        final SettingsStore storage = AppImpl.storage;
        Properties properties;
        if ((properties = storage.viewerProperties) == null) {
            properties = storage.loadProperties(ImageViewerActivity.SETTING_KEY);
            storage.viewerProperties = properties;
        }
        return properties.getProperty(key, defaultValue);
    }

}

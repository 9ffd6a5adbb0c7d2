/*
 * Shows a dialog with the checksums of file entries, one pager page per entry, and computes each
 * chosen hash on a background thread. The hash menu resource decides which algorithms exist, and
 * isHashVisible narrows them for each entry. bindHashViews fills a page's text views with a
 * placeholder and starts either one thread per hash or one shared thread for all pending views.
 * Paging updates currentEntry and the header through onModeChanged, while pager state changes
 * schedule a refresh 100 ms later. Both delays drop an earlier pending post, so quick repeats run
 * the task once.
 */
package libs;

import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiViewPager;

import java.util.ArrayList;
import java.util.Locale;

public final class HashDialog extends BaseDialog implements StateListener {
    public final Handler handler = AppUtils4.mainHandler();
    public final int primaryColor = ThemeUtils.getColor("TEXT_POPUP_PRIMARY", "#000000");
    public final int secondaryColor = ThemeUtils.getColor("TEXT_POPUP_SECONDARY", "#000000");
    public final java.lang.String copyLabel = LocaleHelper.getString(R.string.copy);
    public final java.lang.String computingLabel = LocaleHelper.getString(R.string.computing);
    /**
     * Every hash thread is started in this group.
     */
    public final ThreadGroup hashThreadGroup = new ThreadGroup("HashesGroup");
    public final MiViewPager pager;
    public final HashPagerAdapter adapter;
    /**
     * Menu item ids read from the hash menu resource in the constructor; having an id in this list
     * is what enables a hash.
     */
    public final ArrayList availableHashes;
    public final TextView messageView;
    public int selectedIndex = -1;
    /**
     * Posted 300 ms after a page change; scheduleTask is the one posted 100 ms after a pager state
     * of 0.
     */
    public final RefreshTask refreshTask = new RefreshTask(this, (byte) 0);
    public final RefreshTask scheduleTask = new RefreshTask(this, (byte) 1);
    /**
     * Index of the page whose entry is in currentEntry; onModeChanged compares against it to skip
     * repeat notifications.
     */
    public int currentPage;
    public FileEntry7 currentEntry;
    public boolean pendingReset;
    public boolean initialized;

    public HashDialog(android.content.Context context, FileEntry7 fileEntry7, ArrayList arrayList, int i) {
        super(context, true, true);
        setContentView(ResourceIds.dialog_hash);
        // The width is the smaller of the screen size from getMinMaxScreenSize and 360 dp; the -2
        // height means wrap content.
        findViewById(R.id.dialog_view).setLayoutParams(new FrameLayout.LayoutParams(Math.min(DisplayUtils.getMinMaxScreenSize().x, DisplayUtils.dpToPx(360.0f)), -2));
        this.currentPage = i;
        this.currentEntry = fileEntry7;
        setDefaultTitle(ThreadUtils.formatPath(fileEntry7.path));
        setOkVisible(false);
        // A skin that puts the close button in the header hides the footer's cancel button too.
        if (ThemeUtils.dialogCloseInHeader) {
            setCancelVisible(false);
        }
        setOnDismissListener(new DismissListener(this, (byte) 2));
        MiViewPager miViewPager = (MiViewPager) findViewById(R.id.pager_hash);
        this.pager = miViewPager;
        // The dialog listens to the pager so that page and state changes reach onModeChanged and
        // onStateChanged.
        miViewPager.addStateListener(this);
        HashPagerAdapter hashPagerAdapter = new HashPagerAdapter(this, arrayList, (byte) 0);
        this.adapter = hashPagerAdapter;
        miViewPager.setAdapter(hashPagerAdapter);
        miViewPager.setPageMargin(DisplayUtils.size10 * 2);
        miViewPager.setPadding(0, 0, 0, 0);
        miViewPager.setCurrentItem(this.currentPage);
        this.availableHashes = new ArrayList();
        ArrayList loadHashItems = AppUtils3.loadMenuItems(this.activity, R.menu.hashes);
        int size = loadHashItems.size();
        int i2 = 0;
        // Only each menu item's id is kept; the other ListEntry fields are dropped.
        while (i2 < size) {
            java.lang.Object obj = loadHashItems.get(i2);
            i2++;
            this.availableHashes.add(Integer.valueOf(((ListEntry) obj).itemId));
        }
        TextView textView = (TextView) findViewById(R.id.message);
        this.messageView = textView;
        textView.setTextColor(this.secondaryColor);
        // Unit 0 is the raw pixel unit, so mediumTextSize is taken as pixels.
        textView.setTextSize(0, DisplayUtils.mediumTextSize);
    }

    /**
     * Locale.ENGLISH keeps the case mapping the same on every device, so a hex digest such as
     * "a1f" always becomes "A1F" whatever the user's locale.
     */
    public static java.lang.String getUpperText(TextView textView) {
        return textView.getText().toString().toUpperCase(Locale.ENGLISH);
    }

    public static void setUpperText(TextView textView, CharSequence charSequence) {
        textView.setText((charSequence + "").toUpperCase(Locale.ENGLISH));
    }

    /**
     * Header shows displayName, or the formatted path when that is empty. Folders and unavailable
     * entries get the not_supported message. Other entries get the hash types description only
     * when the descr item is in the list; otherwise the message is hidden.
     */
    public final void updateMessage() {
        FileEntry7 fileEntry7 = this.currentEntry;
        java.lang.String str = fileEntry7.displayName;
        if (StringUtils2.isEmpty(str)) {
            str = ThreadUtils.formatPath(fileEntry7.path);
        }
        setTitleWithSubtitle(str, null);
        // Both the title and the thumbnail come from currentEntry, so it must be set before this
        // is called.
        loadThumbnail(this.currentEntry);
        FileEntry7 entry = this.currentEntry;
        if (!entry.isFolder && !entry.isUnavailable()) {
            if (this.availableHashes.contains(R.id.hash_menu_descr)) {
                // Visibility 0 is VISIBLE and 8 is GONE; the visibility is changed only when it
                // differs.
                if (this.messageView.getVisibility() != 0) {
                    this.messageView.setVisibility(0);
                }
                this.messageView.setText(LocaleHelper.getString(R.string.hash_types_descr));
            } else if (this.messageView.getVisibility() != 8) {
                this.messageView.setVisibility(8);
            }
        } else {
            if (this.messageView.getVisibility() != 0) {
                this.messageView.setVisibility(0);
            }
            this.messageView.setText(LocaleHelper.getString(R.string.not_supported));
        }
    }

    public final void bindHashViews(android.view.View view, FileEntry7 fileEntry7) {
        // The start_x tag marks a page view as already bound, so a view the pager binds again does
        // not start a second round of hash threads.
        if (fileEntry7.isFolder || fileEntry7.isUnavailable() || view.getTag(R.string.start_x) != null) {
            return;
        }
        view.setTag(R.string.start_x, Boolean.TRUE);
        // Collects the views whose hashes will be computed together by one thread.
        ArrayList pendingViews = new ArrayList();
        // Small files on a local path get one task per hash, the others share a single task
        boolean hashSeparately = fileEntry7.size <= 536870912L && StringUtils.isLocalPath(fileEntry7.path);
        BaseDialog.setTextColorRecursive(view, this.primaryColor);
        TextView crc32View = null;
        if (isHashVisible(R.id.hash_menu_crc32)) {
            crc32View = (TextView) view.findViewById(R.id.info_crc32);
            crc32View.setTextColor(ThemeUtils.getLinkColors());
            // The enter_key tag stores the algorithm name on each view, next to the text it shows.
            crc32View.setTag(R.string.enter_key, "CRC-32");
            crc32View.setText(this.computingLabel);
            if (hashSeparately) {
                // In separate mode each thread gets one view, with false as the shared flag.
                startHashTask(fileEntry7, false, crc32View);
            } else {
                pendingViews.add(crc32View);
            }
        }
        TextView md5View = null;
        if (isHashVisible(R.id.hash_menu_md5)) {
            md5View = (TextView) view.findViewById(R.id.info_md5);
            md5View.setTextColor(ThemeUtils.getLinkColors());
            md5View.setTag(R.string.enter_key, "MD5");
            // An MD5 already held by the entry is shown at once in upper case and no thread is
            // started for it; SHA-1 below does the same.
            if (!StringUtils.isEmpty(fileEntry7.md5)) {
                setUpperText(md5View, fileEntry7.md5);
            } else {
                md5View.setText(this.computingLabel);
                if (hashSeparately) {
                    startHashTask(fileEntry7, false, md5View);
                } else {
                    pendingViews.add(md5View);
                }
            }
        }
        TextView sha1View = null;
        if (isHashVisible(R.id.hash_menu_sha1)) {
            sha1View = (TextView) view.findViewById(R.id.info_sha1);
            sha1View.setTextColor(ThemeUtils.getLinkColors());
            sha1View.setTag(R.string.enter_key, "SHA-1");
            if (!StringUtils.isEmpty(fileEntry7.sha1)) {
                setUpperText(sha1View, fileEntry7.sha1);
            } else {
                sha1View.setText(this.computingLabel);
                if (hashSeparately) {
                    startHashTask(fileEntry7, false, sha1View);
                } else {
                    pendingViews.add(sha1View);
                }
            }
        }
        TextView sha256View = null;
        if (isHashVisible(R.id.hash_menu_sha256)) {
            sha256View = (TextView) view.findViewById(R.id.info_sha256);
            sha256View.setTextColor(ThemeUtils.getLinkColors());
            sha256View.setTag(R.string.enter_key, "SHA-256");
            sha256View.setText(this.computingLabel);
            if (hashSeparately) {
                startHashTask(fileEntry7, false, sha256View);
            } else {
                pendingViews.add(sha256View);
            }
        }
        TextView sha384View = null;
        if (isHashVisible(R.id.hash_menu_sha384)) {
            sha384View = (TextView) view.findViewById(R.id.info_sha384);
            sha384View.setTextColor(ThemeUtils.getLinkColors());
            sha384View.setTag(R.string.enter_key, "SHA-384");
            sha384View.setText(this.computingLabel);
            if (hashSeparately) {
                startHashTask(fileEntry7, false, sha384View);
            } else {
                pendingViews.add(sha384View);
            }
        }
        TextView sha512View = null;
        if (isHashVisible(R.id.hash_menu_sha512)) {
            sha512View = (TextView) view.findViewById(R.id.info_sha512);
            sha512View.setTextColor(ThemeUtils.getLinkColors());
            sha512View.setTag(R.string.enter_key, "SHA-512");
            sha512View.setText(this.computingLabel);
            if (hashSeparately) {
                startHashTask(fileEntry7, false, sha512View);
            } else {
                pendingViews.add(sha512View);
            }
        }
        TextView quickXorView = null;
        if (isHashVisible(R.id.hash_menu_qx)) {
            quickXorView = (TextView) view.findViewById(R.id.info_qx);
            quickXorView.setTextColor(ThemeUtils.getLinkColors());
            quickXorView.setTag(R.string.enter_key, "QuickXor");
            quickXorView.setText(this.computingLabel);
            if (hashSeparately) {
                startHashTask(fileEntry7, false, quickXorView);
            } else {
                pendingViews.add(quickXorView);
            }
        }
        TextView dropboxHashView = null;
        if (isHashVisible(R.id.hash_menu_dbc)) {
            dropboxHashView = (TextView) view.findViewById(R.id.info_dbc);
            dropboxHashView.setTextColor(ThemeUtils.getLinkColors());
            dropboxHashView.setTag(R.string.enter_key, "DropBoxHash");
            dropboxHashView.setText(this.computingLabel);
            if (hashSeparately) {
                startHashTask(fileEntry7, false, dropboxHashView);
            } else {
                pendingViews.add(dropboxHashView);
            }
        }
        // Views not hashed separately all go to one task with the shared flag set; the size limit
        // 536870912 is 512 MiB, so a 1 GiB file with MD5 and SHA-256 chosen gets one thread that
        // fills both views.
        if (pendingViews.size() > 0) {
            startHashTask(fileEntry7, true, (TextView[]) pendingViews.toArray(new TextView[0]));
        }
        TextView copyView = (TextView) view.findViewById(R.id.copy_link);
        copyView.setText(this.copyLabel);
        copyView.setTextColor(ThemeUtils.getLinkColors());
        // The listener gets all eight views; a hash that is not visible passes null.
        copyView.setOnClickListener(new ChecksumCopyListener(this, crc32View, md5View, sha1View, sha256View, sha384View, sha512View, quickXorView, dropboxHashView));
    }

    public final void scheduleRefresh() {
        // Removing before posting leaves at most one pending run, so several calls within 100 ms
        // cause a single refresh.
        this.handler.removeCallbacks(this.scheduleTask);
        this.handler.postDelayed(this.scheduleTask, 100L);
    }

    @Override
    public final void onClick(android.view.View view) {
        view.getId();
        super.onClick(view);
    }

    @Override
    public final void reset() {
    }

    /**
     * Starts nothing for folders and unavailable entries, which isHashVisible also rejects.
     */
    public final void startHashTask(FileEntry7 fileEntry7, boolean z, TextView... textViewArr) {
        if (fileEntry7.isFolder || fileEntry7.isUnavailable()) {
            return;
        }
        // Each call starts its own thread in hashThreadGroup; the nanoTime suffix only makes the
        // thread names differ.
        new InterruptibleThread(this.hashThreadGroup, new DeferredTask(this, textViewArr, z, fileEntry7, (byte) 2), "HASH_" + java.lang.System.nanoTime()).start();
    }

    /**
     * MD5 and SHA-1 need only be in availableHashes; every other hash also needs
     * currentEntry.readable, which the file systems that make entries set where the app reads the
     * content itself (a local file it may read, a tree document, a USB or DLNA item). Unknown ids,
     * folders and unavailable entries give false.
     */
    public final boolean isHashVisible(int i) {
        FileEntry7 fileEntry7 = this.currentEntry;
        if (fileEntry7.isFolder || fileEntry7.isUnavailable()) {
            return false;
        }
        if (i == R.id.hash_menu_crc32) {
            return this.availableHashes.contains(Integer.valueOf(R.id.hash_menu_crc32)) && this.currentEntry.readable;
        }
        if (i == R.id.hash_menu_md5) {
            return this.availableHashes.contains(Integer.valueOf(R.id.hash_menu_md5));
        }
        if (i == R.id.hash_menu_sha1) {
            return this.availableHashes.contains(Integer.valueOf(R.id.hash_menu_sha1));
        }
        if (i == R.id.hash_menu_sha256) {
            return this.availableHashes.contains(Integer.valueOf(R.id.hash_menu_sha256)) && this.currentEntry.readable;
        }
        if (i == R.id.hash_menu_sha384) {
            return this.availableHashes.contains(Integer.valueOf(R.id.hash_menu_sha384)) && this.currentEntry.readable;
        }
        if (i == R.id.hash_menu_sha512) {
            return this.availableHashes.contains(Integer.valueOf(R.id.hash_menu_sha512)) && this.currentEntry.readable;
        }
        if (i == R.id.hash_menu_qx) {
            return this.availableHashes.contains(Integer.valueOf(R.id.hash_menu_qx)) && this.currentEntry.readable;
        }
        // Ids not matched above land here and give false unless they equal hash_menu_dbc.
        int i2 = R.id.hash_menu_dbc;
        return i == i2 && this.availableHashes.contains(Integer.valueOf(i2)) && this.currentEntry.readable;
    }

    @Override
    public final void onStateChanged(int i) {
        // State 0 schedules a debounced refresh; any other state clears pager.locked.
        if (i == 0) {
            scheduleRefresh();
        } else {
            this.pager.locked = false;
        }
    }

    @Override
    public final void onModeChanged(int i) {
        // Runs only when the page really changes; the same index again does nothing.
        if (this.currentPage != i) {
            this.currentPage = i;
            ArrayList arrayList = this.adapter.items;
            this.currentEntry = (i < 0 || i >= arrayList.size()) ? null : (FileEntry7) arrayList.get(i);
            // Dropping an earlier post restarts the 300 ms wait, so flinging through several pages
            // refreshes once, after the last one.
            this.handler.removeCallbacks(this.refreshTask);
            this.handler.postDelayed(this.refreshTask, 300L);
            // The header and message follow the new entry at once, not after the delay.
            updateMessage();
        }
    }
}

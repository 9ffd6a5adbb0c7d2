/*
 * Supplies the pages of a view pager shown by one of two dialogs, chosen by kind: 0 builds
 * hash-result pages for a HashDialog, and any other value builds file-info pages for an
 * InfoDialog. Each page is an inflated view tagged with its position, and the view serves as its
 * own page key. So destroyItem removes the view, and isViewFromObject compares by equality. The
 * first page built also initializes its dialog: it becomes the pager's current view, and the
 * dialog either binds its data or starts a background thread over the items.
 */
package libs;

import android.view.View;
import android.view.ViewGroup;

import com.fenbemex.activities.BaseActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiViewPager;

import java.lang.Object;
import java.util.ArrayList;
import java.util.LinkedHashSet;

public final class HashPagerAdapter extends ViewPagerAdapter {
    public final byte kind;

    /**
     * Cast in instantiateItem to HashDialog for kind 0 and to InfoDialog otherwise; a mismatched
     * owner fails there.
     */
    public final BaseDialog owner;

    /**
     * The page count comes from this list, and for InfoDialog pages it also seeds the background
     * thread.
     */
    public final ArrayList items;

    public HashPagerAdapter(BaseDialog owner, ArrayList items, byte kind) {
        super();
        this.kind = kind;
        this.owner = owner;
        this.items = items;
    }

    private final void resetState() {
    }

    private final void releaseViews() {
    }

    @Override // libs.ViewPagerAdapter
    public final void destroyItem(MiViewPager pager, int i, Object object) {
        switch (this.kind) {
            case 0:
                pager.removeView((View) object);
                return;
            default:
                pager.removeView((View) object);
                return;
        }
    }

    @Override // libs.ViewPagerAdapter
    public final void finishUpdate() {
        switch (this.kind) {
        }
    }

    @Override // libs.ViewPagerAdapter
    public final int getCount() {
        switch (this.kind) {
            case 0:
                return this.items.size();
            default:
                return this.items.size();
        }
    }

    @Override // libs.ViewPagerAdapter
    public final int getItemPosition() {
        switch (this.kind) {
            case 0:
                return -2;
            default:
                return -2;
        }
    }

    @Override // libs.ViewPagerAdapter
    public final Object instantiateItem(MiViewPager pager, int i) {
        switch (this.kind) {
            case 0:
                HashDialog hashDialog = (HashDialog) this.owner;
                MiViewPager hashPager = hashDialog.pager;
                ViewGroup viewGroup = (ViewGroup) View.inflate(hashDialog.activity, ResourceIds.dialog_hash_content, null);
                // Tagged by position, e.g. page 3 becomes current_view_3.
                viewGroup.setTag("current_view_" + i);
                ArrayList arrayList = hashDialog.adapter.items;
                // Positions outside the dialog adapter's list give no entry.
                FileEntry7 entry = (i < 0 || i >= arrayList.size()) ? null : (FileEntry7) arrayList.get(i);
                hashPager.firstLayout = false;
                // A hidden entry hides the whole page by setting it GONE (8).
                if (entry.hidden || entry.isHidden()) {
                    viewGroup.setVisibility(8);
                }
                // Each hash row stays only if its menu option is visible in the dialog; every
                // other row is set GONE.
                if (!hashDialog.isHashVisible(R.id.hash_menu_crc32)) {
                    viewGroup.findViewById(R.id.info_crc32_row).setVisibility(8);
                }
                if (!hashDialog.isHashVisible(R.id.hash_menu_md5)) {
                    viewGroup.findViewById(R.id.info_md5_row).setVisibility(8);
                }
                if (!hashDialog.isHashVisible(R.id.hash_menu_sha1)) {
                    viewGroup.findViewById(R.id.info_sha1_row).setVisibility(8);
                }
                if (!hashDialog.isHashVisible(R.id.hash_menu_sha256)) {
                    viewGroup.findViewById(R.id.info_sha256_row).setVisibility(8);
                }
                if (!hashDialog.isHashVisible(R.id.hash_menu_sha384)) {
                    viewGroup.findViewById(R.id.info_sha384_row).setVisibility(8);
                }
                if (!hashDialog.isHashVisible(R.id.hash_menu_sha512)) {
                    viewGroup.findViewById(R.id.info_sha512_row).setVisibility(8);
                }
                if (!hashDialog.isHashVisible(R.id.hash_menu_qx)) {
                    viewGroup.findViewById(R.id.info_qx_row).setVisibility(8);
                }
                if (!hashDialog.isHashVisible(R.id.hash_menu_dbc)) {
                    viewGroup.findViewById(R.id.info_dbc_row).setVisibility(8);
                }
                // Colors are applied once the rows are settled, and a refresh is scheduled before
                // the page joins the pager.
                BaseDialog.setTextColorRecursive(viewGroup, hashDialog.primaryColor);
                hashDialog.scheduleRefresh();
                pager.addView(viewGroup);
                // Only the first page built marks the dialog initialized, becomes the pager's
                // current view and is bound to its entry; later pages skip this block.
                if (!hashDialog.initialized) {
                    hashDialog.initialized = true;
                    hashPager.currentView = viewGroup;
                    hashDialog.updateMessage();
                    hashDialog.bindHashViews(viewGroup, entry);
                }
                return viewGroup;
            default:
                InfoDialog infoDialog = (InfoDialog) this.owner;
                ViewGroup infoView = (ViewGroup) View.inflate(infoDialog.activity, ResourceIds.dialog_info_content, null);
                infoView.setTag("current_view_" + i);
                // Unlike the hash branch, the current view is set before the item is checked, so
                // the first page becomes current even when its item is missing.
                if (!infoDialog.initialized) {
                    infoDialog.pager.currentView = infoView;
                }
                FileEntry7 item = infoDialog.adapter.getItemAt(i);
                // With no item at this position, the view is returned without being added to the
                // pager.
                if (item != null) {
                    infoDialog.populate(infoView, item);
                    pager.addView(infoView);
                    // First-time setup sets the title from the current entry's path, adds a
                    // thumbnail click listener, and populates the page a second time after those
                    // changes.
                    if (!infoDialog.initialized) {
                        infoDialog.initialized = true;
                        infoDialog.setTitleWithSubtitle(BaseActivity.resolvePath(null, infoDialog.currentEntry), null);
                        infoDialog.loadThumbnail(infoDialog.currentEntry).setOnClickListener(new ViewClickListener2(infoDialog, (byte) 5));
                        infoDialog.populate(infoView, item);
                        // A LinkedHashSet drops duplicate items while keeping their order for the
                        // background work.
                        LinkedHashSet itemSet = new LinkedHashSet(this.items);
                        InterruptibleThread thread = infoDialog.unusedThread;
                        // A still-running earlier thread is interrupted before a new T_GTS thread
                        // replaces it.
                        if (thread != null && !thread.isInterrupted()) {
                            infoDialog.unusedThread.interrupt();
                        }
                        infoDialog.unusedThread = new InterruptibleThread(new ThreadedTransfer(itemSet, true, new ConverterPair(infoDialog), true), "T_GTS");
                        infoDialog.unusedThread.start();
                    }
                }
                return infoView;
        }
    }

    @Override // libs.ViewPagerAdapter
    public final boolean isViewFromObject(View view, Object object) {
        switch (this.kind) {
            case 0:
                return view.equals(object);
            default:
                return view.equals(object);
        }
    }

    /**
     * Bounds-checked lookup: with 5 items, position 5 or -1 returns null instead of throwing.
     */
    public FileEntry7 getItemAt(int i) {
        if (i < 0 || i >= this.items.size()) {
            return null;
        }
        return (FileEntry7) this.items.get(i);
    }
}

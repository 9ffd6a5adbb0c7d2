/*
 * A file and folder browser dialog. The constructor fills a bookmarks combo from the mounts,
 * preselects the bookmark that holds the start path and calls browse(). Each browse() stops the
 * previous listing thread, resets the list and selection state, and starts a BrowseTask2 on a new
 * InterruptibleThread for the new path. The Back key first clears a selection, then climbs to the
 * parent, and finally needs two presses to close. The static lastPath is saved to storage under
 * "last_path" on dismiss and read back by getLastPath().
 */
package libs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiCircleView;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public final class ChoiceDialog extends OptionDialog implements DialogInterface.OnKeyListener {
    /**
     * Shared by every instance: browse() writes it, getLastPath() lazily loads it, and dismiss()
     * saves it to storage.
     */
    public static String lastPath;
    /**
     * At most one listing thread is kept; browse() interrupts it before replacing it.
     */
    public InterruptibleThread worker;
    public SelectionCallback callback;
    /**
     * Set by the first Back press when there is nothing to clear or climb; the second press
     * dismisses. browse() resets it.
     */
    public boolean exitPending;
    public AbstractFileSystem fileSystem;
    public String currentPath;
    /**
     * True when the volume registry returns a volume for the current path; while it is true, Back
     * does not move to the parent.
     */
    public boolean hasParent;
    public boolean hasSelection;
    /** While set, a finished listing leaves the empty view as it is (TaskDispatcher kinds 0 and 1); nothing sets it yet. */
    public boolean ready;
    public final Handler handler = AppUtils4.mainHandler();
    /**
     * Insertion order is kept, so a multi-select callback receives the entries in the order they
     * were checked.
     */
    public final LinkedHashSet selected = new LinkedHashSet();
    /**
     * Refers to the parent's list; clearItems() and onKey() lock on it before changing or walking
     * it.
     */
    public final ArrayList items = super.items;
    public boolean selectFiles;
    public final boolean allowMultiple;
    public final List list;
    public final BrowseAdapter comparator;
    public final TextView emptyView;
    public final MiCircleView progressView;
    public final Drawable folderIcon = ThemeUtils.getDrawable(IconRes.icon_folder, false, true);
    public final Drawable checkIcon = ThemeUtils.getDrawable(IconRes.btn_check_on, false, false);

    /**
     * The first flag sets selectFiles and the second sets allowMultiple. The dialog is not
     * cancelable, so the system does not close it on Back and the key reaches onKey() instead.
     */
    public ChoiceDialog(Context context, String str, String str2, boolean z, boolean z2, List list) {
        super(context, str, str2, ResourceIds.dialog_browse);
        findViewById(R.id.items_holder).setVisibility(View.VISIBLE);
        autoDismiss = false;
        autoCancel = false;
        setListMode(true);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setPositiveButtonText(R.string.select);
        setOnKeyListener(this);
        this.selectFiles = z;
        this.allowMultiple = z2;
        this.list = list;
        this.comparator = new BrowseAdapter();
        this.emptyView = (TextView) findViewById(R.id.dialog_empty_view);
        this.emptyView.setText(LocaleHelper.getString(R.string.no_item));
        this.progressView = (MiCircleView) findViewById(R.id.dialog_progress);
        List bookmarks = ThreadUtils.listMounts(true, true, false, false);
        // With no mounts there is nothing to browse, so the dialog shows a toast and closes at
        // once.
        if (bookmarks.size() == 0) {
            ToastUtils.show(activity, R.string.no_item, 0, false);
            dismiss();
        } else {
            // Preselect the bookmark that holds the volume of the start path
            int i = -1;
            CallerInfo volume = AppImpl.volumeRegistry.createVolume(str2, false);
            if (volume != null) {
                for (int j = 0; j < bookmarks.size(); j++) {
                    if (((String) ((ListEntry) bookmarks.get(j)).getDataAt(0)).startsWith(volume.path)) {
                        i = j;
                        break;
                    }
                }
            }
            // The start path is on no bookmarked volume. For example, with an unknown volume the
            // first bookmark is selected and its path replaces the start path.
            if (i < 0) {
                i = 0;
                str2 = (String) ((ListEntry) bookmarks.get(0)).getDataAt(0);
            }
            addComboArray(R.string.bookmarks, i, bookmarks.toArray(new Object[0]), -1, false,
                    new RepeatChangeListener(this, bookmarks, (byte) 1), true);
            setItemsWithAction(this.items, new ChoiceItemClickHandler(this, (byte) 0), Dimens2.popup_item_height, null, 0, 0, true,
                    DisplayUtils.size10 * 3, true);
            browse(str2);
        }
    }

    /**
     * 0 is View.VISIBLE and 8 is View.GONE. The visibility is set only when it would change.
     */
    public static void setViewVisible(View view, boolean show) {
        if (show && view.getVisibility() != 0) {
            view.setVisibility(0);
            return;
        }
        if (!show && view.getVisibility() != 8) {
            view.setVisibility(8);
        }
    }

    /**
     * Storage is read only while lastPath is empty, with the home path as the default. A stored
     * value for which isRelativePath holds and whose file system reports it missing is replaced by
     * the home path.
     */
    public static String getLastPath() {
        if (StringUtils2.isEmpty(lastPath)
                && StringUtils2.isRelativePath(lastPath = AppImpl.storage.getString("last_path", ItemUtils.getHomePath()))) {
            String path = lastPath;
            if (!EncryptionChecker.get(path).exists(path)) {
                lastPath = ItemUtils.getHomePath();
            }
        }
        return lastPath;
    }

    /**
     * Checking adds the entry's first data value to selected. Unchecking removes it only if it is
     * a FileEntry7. hasSelection drops to false once the set is empty, and the check icon follows
     * the state.
     */
    public final void setItemChecked(ListEntry r, boolean isChecked) {
        AbstractCollection set = this.selected;
        if (isChecked) {
            set.add((FileEntry7) r.getDataAt(0));
        } else {
            Object rr = r.getDataAt(0);
            if (rr instanceof FileEntry7) {
                set.remove(rr);
            }
        }
        if (set.size() == 0) {
            this.hasSelection = false;
        }
        r.hidden = true;
        r.sideIcon = isChecked ? this.checkIcon : null;
        r.setChecked(isChecked);
        AppUtils2.announceCheckedState(isChecked);
    }

    @Override
    public final void setBusy(boolean z) {
        this.activity.busy = z;
    }

    /**
     * Takes the same lock that onKey() holds while it unchecks every row.
     */
    public final void clearItems() {
        synchronized (this.items) {
            this.items.clear();
            refreshList();
        }
    }

    @Override
    public final boolean isBusy() {
        return this.activity.busy;
    }

    /**
     * The old worker is interrupted before the list is cleared and the new worker starts. The
     * subtitle puts the path on its own line.
     */
    public final void browse(String str) {
        if (this.worker != null) {
            InterruptibleThread handlerThread = this.worker;
            if (!handlerThread.isInterrupted()) {
                handlerThread.interrupt();
            }
        }
        clearItems();
        ChoiceDialog.setViewVisible(this.emptyView, false);
        this.selected.clear();
        this.exitPending = false;
        this.currentPath = str;
        this.hasParent = AppImpl.volumeRegistry.getVolume(str) != null;
        this.fileSystem = EncryptionChecker.open(str, null, true, true);
        lastPath = str;
        setSubtitle("\n" + this.currentPath, false);
        this.worker = new InterruptibleThread(new BrowseTask2(this, (byte) 0));
        this.worker.start();
    }

    /**
     * Opens a column under the list for the fields a save or pick dialog adds (name, charset,
     * buttons); later adds go there until secondaryRow is cleared again.
     */
    public final void setFileMode() {
        selectFiles = true;
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        contentView.addView(column, new LinearLayout.LayoutParams(-1, -2));
        secondaryRow = column;
    }

    public final AbstractFileSystem getFileSystem() {
        return this.fileSystem;
    }

    public final String getCurrentPath() {
        return this.currentPath;
    }

    /**
     * The path is saved even when the constructor closes the dialog for lack of mounts.
     */
    @Override
    public final void dismiss() {
        if (!StringUtils2.isEmpty(lastPath)) {
            AppImpl.storage.putString("last_path", lastPath);
        }
        super.dismiss();
    }

    @Override
    public final void onClick(View view) {
        // OK with a callback in multi-select mode hands over the whole set. With an empty set the
        // click is ignored and the dialog stays open. Any other click goes to the default
        // handling.
        if (view != this.okButton || this.callback == null || !this.allowMultiple) {
            super.onClick(view);
        } else if (this.selected.size() != 0) {
            this.callback.onItemsSelected(this.selected);
            dismiss();
        }
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        // 4 is KEYCODE_BACK and 0 is ACTION_DOWN. Each Back press is consumed, and other keys are
        // left to the dialog.
        if (i == 4 && keyEvent.getAction() == 0) {
            ToastUtils.cancel();
            if (this.hasSelection) {
                this.hasSelection = false;
                this.selected.clear();
                synchronized (this.items) {
                    Iterator it = this.items.iterator();
                    while (it.hasNext()) {
                        setItemChecked((ListEntry) it.next(), false);
                    }
                }
                listView.invalidateViews();
                refreshList();
                return true;
            } else if (!this.hasParent) {
                browse(StringUtils2.getParentPath(this.currentPath));
                return true;
            } else if (this.exitPending) {
                dismiss();
                return true;
            } else {
                this.exitPending = true;
                ToastUtils.show(activity, R.string.exit_twice, 0, false);
                return true;
            }
        }
        return false;
    }

    @Override
    public final void show() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes != null) {
                // Width is 43 × size10, capped by getMinMaxScreenSize().x. A height of -1 is
                // MATCH_PARENT.
                attributes.width = Math.min(DisplayUtils.size10 * 43, DisplayUtils.getMinMaxScreenSize().x);
                attributes.height = -1;
            }
        }
        super.show();
    }
}

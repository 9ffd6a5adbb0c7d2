/*
 * Bundles three untyped values and a one-byte code into a Runnable whose run method uses the code
 * to pick an action and casts the values to the types that action needs. Codes 0 to 8 each have
 * their own case: resolving a path for the browse screen, requesting storage access, storing space
 * figures, refreshing a grid and scrolling to an entry, building an add or a rename dialog,
 * passing two strings to a consumer, or setting a loaded icon or thumbnail. Any other code goes to
 * ListenerHolder.handle. Callers must pass values in the order and of the types the chosen code
 * expects, or the casts throw ClassCastException.
 */
package libs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.fenbemex.activities.BrowseActivity;

import com.fenbemex.beta.R;
import java.util.ArrayList;

/**
 * Instances never change once built. Case 0 posts its result to the UI thread itself, while cases
 * 6 and 7 change views directly and rely on Android's rule that views are touched only on the UI
 * thread.
 */
public final class ActionRunnable3 implements Runnable {
    /**
     * Chooses the case in run; values outside 0 to 8 fall to the default branch.
     */
    public final byte code;
    public final java.lang.Object first;
    public final java.lang.Object second;
    public final java.lang.Object third;

    /**
     * Stores the values in the slots run reads them from; what each slot means depends only on b.
     */
    public ActionRunnable3(java.lang.Object firstValue, java.lang.Object secondValue, java.lang.Object thirdValue, byte b) {
        code = b;
        first = firstValue;
        second = secondValue;
        third = thirdValue;
    }

    @Override
    public final void run() {
        byte b = code;
        // Kept null so that case 2 stores null when no CallerInfo is given.
        long[] noResult = null;
        java.lang.Object thirdValue = third;
        java.lang.Object secondValue = second;
        java.lang.Object firstValue = first;
        switch (b) {
            case (byte) 0:
                BrowseActivity browseActivity = (BrowseActivity) firstValue;
                AbstractFileSystem pathSource = (AbstractFileSystem) secondValue;
                java.lang.String label = (java.lang.String) thirdValue;
                ThreadGroup group = BrowseActivity.browseThreads;
                try {
                    // getPath may throw; any Throwable is logged with its stack trace and shown to
                    // the user as a generic failure toast, and the UI task is not started.
                    java.lang.String path = pathSource.getPath();
                    // ActionTask5 with code 2 gets the activity, the label and the resolved path,
                    // and runs through runOnUiThread.
                    browseActivity.runOnUiThread(new ActionTask5(browseActivity, label, path, (byte) 2));
                } catch (Throwable e) {
                    Logger3.errorTagged("BROWSE", StringUtils.getStackTrace(e));
                    ToastUtils.show(R.string.failed);
                }
                return;
            case (byte) 1:
                CallerInfo itemInfo = (CallerInfo) firstValue;
                com.fenbemex.activities.BaseActivity baseActivity = (com.fenbemex.activities.BaseActivity) secondValue;
                java.lang.String givenPath = (java.lang.String) thirdValue;
                try {
                    java.lang.String itemPath = itemInfo.path;
                    // Stored in a static field before any grant attempt, so it stays set even if
                    // the steps below throw.
                    RenameKeys.lastPath = itemPath;
                    // The absolute value of the path's hash becomes the request number, used in
                    // the log line and in both grant routes below.
                    int abs = Math.abs(StringUtils.hashString(itemPath));
                    Logger3.debugTagged("DOC", "Request:" + abs + ", Path:" + itemPath);
                    // The direct route is tried first when allowed. Its target is either the
                    // caller's path or the item's own path, chosen by prefersGivenPath, and a true
                    // result ends the action.
                    if (FeatureFlags2.canGrantDirectly() && ExternalStorageMap.openVolumeTree(baseActivity, itemInfo, itemPath, FeatureFlags2.prefersGivenPath() ? givenPath : itemPath, abs)) {
                        return;
                    }
                    // Otherwise a permission dialog is shown; when tree requests are switched off,
                    // nothing more happens.
                    if (!FeatureFlags2.skipsTreeRequest()) {
                        ExternalStorageMap.showPermissionDialog(baseActivity, itemInfo, itemPath, new GrantCallback(baseActivity, abs, (byte) 0));
                        return;
                    }
                    return;
                } catch (Throwable e) {
                    Logger3.errorFormat("DOC", "GRANT_PERM", StringUtils.getStackTrace(e));
                    ToastUtils.showError(baseActivity, StringUtils.getStackTrace(e), 0, false);
                    return;
                }
            case (byte) 2:
                ((BaseFileModel) firstValue).cachedLongs.set(secondValue != null ? ((CallerInfo) secondValue).getSpace((java.lang.String) thirdValue) : noResult);
                return;
            case (byte) 3:
                BrowseDrawerController activityHost = (BrowseDrawerController) firstValue;
                BrowseGridView adapterHolder = (BrowseGridView) secondValue;
                FileEntry7 entry = (FileEntry7) thirdValue;
                // The controller is optional; without one only the scroll step runs.
                if (activityHost != null) {
                    activityHost.refreshGrid(adapterHolder, true);
                }
                // The position is looked up after the refresh, so it reflects the refreshed
                // adapter; a negative position skips the scroll.
                int indexOf = adapterHolder.getIAdapter().getPosition(entry);
                if (indexOf >= 0) {
                    // Posted to the grid instead of run at once, so it runs later from the view's
                    // message queue, after the current work.
                    adapterHolder.post(new BlockTask(adapterHolder, indexOf, (byte) 0));
                    return;
                }
                return;
            case (byte) 4:
                Activity activity = (Activity) firstValue;
                java.lang.String initialName = (java.lang.String) thirdValue;
                FileEntry7 parentEntry = (FileEntry7) secondValue;
                // Builds an add dialog with a name field prefilled from initialName and a type
                // choice between a content URI (id 0) and a file path (id 1).
                BaseDialog dialog = new MessageDialog(activity, ResourceStrings.getString(R.string.add), null, 0);
                // 16385: text input with sentence capitalization
                dialog.addMessageAt(R.string.enter_name, 16385, 0, initialName.length(), initialName, true);
                ArrayList arrayList = new ArrayList<>();
                arrayList.add(new ListEntry(0, "CONTENT URI"));
                arrayList.add(new ListEntry(1, "FILE PATH"));
                dialog.addComboMessage(arrayList, R.string.type, 0);
                // DispatchClickListener with code 1 gets the activity, the parent entry and this
                // dialog as the OK action.
                dialog.okListener = new DispatchClickListener(activity, parentEntry, dialog, (byte) 1);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setAutoDismiss(false);
                dialog.cancelable = false;
                dialog.show();
                return;
            case (byte) 5:
                ((Consumer2) firstValue).accept(new java.lang.Object[]{(java.lang.String) thirdValue, (java.lang.String) secondValue});
                return;
            case (byte) 6:
                ImageView imageView = (ImageView) firstValue;
                FileEntry7 iconEntry = (FileEntry7) secondValue;
                Drawable drawable = (Drawable) thirdValue;
                // Compares the view's tag with the entry's key so that an icon loaded for one
                // entry is dropped if the view now shows another; the view must carry a non-null
                // tag.
                if (imageView.getTag().equals(iconEntry.getKey())) {
                    // Any previous icon state is cleared before the drawable is set.
                    ViewUtils.clearIcon(imageView, null);
                    imageView.setImageDrawable(drawable);
                    return;
                }
                return;
            case (byte) 7:
                ImageView thumbView = (ImageView) firstValue;
                FileEntry7 thumbEntry = (FileEntry7) secondValue;
                Bitmap bitmap = (Bitmap) thirdValue;
                // Same tag check as case 6, but the bitmap is set without clearing first.
                if (thumbView.getTag().equals(thumbEntry.getKey())) {
                    thumbView.setImageBitmap(bitmap);
                    return;
                }
                return;
            case (byte) 8:
                ListenerHolder listenerHolder = (ListenerHolder) firstValue;
                FileEntry7 renameEntry = (FileEntry7) secondValue;
                Consumer2 consumer2 = (Consumer2) thirdValue;
                try {
                    // The dialog is stored on the holder, which is also handed to the OK handler
                    // below; host must be a BrowseActivity.
                    listenerHolder.dialog = new MessageDialog((BrowseActivity) listenerHolder.host, ResourceStrings.getString(R.string.rename), null, 0);
                    java.lang.String name = renameEntry.getName();
                    MessageDialog dialogBuilder = (MessageDialog) listenerHolder.dialog;
                    int i = R.string.name_display;
                    // preselects the name without its extension
                    dialogBuilder.addInputWithWatcher(i, ResourceStrings.getString(i), true, 16385, name, null, null, 0, name.length() - (renameEntry.extension.length() > 0 ? renameEntry.extension.length() + 1 : 0), true, true, null);
                    dialogBuilder.okListener = new ClickHandler2(listenerHolder, consumer2, (byte) 2);
                    // On dismiss, DismissAction gets the consumer and the original name, not what
                    // was typed.
                    dialogBuilder.setOnDismissListener(new DismissAction(consumer2, name, (byte) 2));
                    dialogBuilder.cancelable = false;
                    dialogBuilder.show();
                    return;
                } catch (Throwable e) {
                    // Failures are only logged; no dialog appears and the user sees no message.
                    Logger3.errorFormat("OL", "FR", StringUtils.getStackTrace(e));
                    return;
                }
            default:
                // Every other code treats the values as a holder, an archive job and a progress
                // dialog.
                ListenerHolder.handle((ListenerHolder) firstValue, (ArchiveJob) secondValue, (OperationProgressDialog) thirdValue);
                return;
        }
    }

    /**
     * Takes the string and the Comparable in swapped parameter positions but stores them in the
     * usual fields, so third holds the string and second the Comparable.
     */
    public ActionRunnable3(java.lang.Object firstValue, java.lang.String thirdValue, Comparable secondValue, byte b) {
        code = b;
        first = firstValue;
        third = thirdValue;
        second = secondValue;
    }
}

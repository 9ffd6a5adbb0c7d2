/*
 * Opens decrypted streams over encrypted content and runs background jobs whose results are posted
 * to the UI thread, choosing the branch by the kind byte. lookup opens the raw source at a
 * position, wraps its input in a decrypting stream from a CryptoVolume, and returns a
 * BoundedStream; it returns null and closes the raw stream if anything fails. onResult reads a
 * package list, joins selected paths for the clipboard, applies a skin locale or lists trash, and
 * hands the outcome or a failure to a Runnable on the activity's UI thread. The three stored
 * objects are cast according to kind, so callers must pass them in the order each branch expects.
 */
package libs;

import android.app.Activity;

import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.activities.PreferenceActivity;

import com.fenbemex.beta.R;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;

public final class ActionTask2 implements KeyLookup, ResultListener {
    /**
     * Selects the branch in both lookup and onResult, and with it how first, second and third are
     * cast.
     */
    public final byte kind;
    /**
     * Untyped operands whose meaning depends on kind; for example kind 0 in lookup expects a
     * LocalStorageRoot, a ContentSource and a path string in that order.
     */
    public final java.lang.Object first, second, third;

    public ActionTask2(java.lang.Object item, java.lang.Object item2, java.lang.Object item3,
            byte type) {
        kind = type;
        first = item;
        second = item2;
        third = item3;
    }

    /**
     * Takes the string first but stores it as third, which is the slot the path-reading branches
     * cast to String.
     */
    public ActionTask2(java.lang.String item3, java.lang.Object item, java.lang.Object item2,
            byte type) {
        kind = type;
        first = item;
        second = item2;
        third = item3;
    }

    @Override
    public BoundedStream lookup(long position) {
        byte k = kind;
        java.lang.Object third1 = third;
        java.lang.Object second1 = second;
        java.lang.Object first1 = first;
        BoundedStream result = null;
        // Kind 0 takes the volume from a LocalStorageRoot and passes the path unchanged; every
        // other kind takes it from a GocryptFsExplorer and normalizes the path first.
        switch (k) {
            case 0:
                LocalStorageRoot root = (LocalStorageRoot) first1;
                ContentSource source = (ContentSource) second1;
                final java.lang.String path = (java.lang.String) third1;
                final CryptoVolume volume = root.cipherState;
                BoundedStream encrypted = null;
                try {
                    // Any failure from here on is caught, the raw stream that was opened is
                    // closed, and null is returned instead of an exception.
                    encrypted = source.open(position);
                    final InputStream plainInput = volume.openPlainStream(
                            encrypted.input, path);
                    // The source's offset is converted through getCipherSize while the length is
                    // copied unchanged from the raw stream.
                    final long plainOffset = volume.getCipherSize(encrypted.offset);
                    long length = encrypted.length;
                    result = new BoundedStream(plainInput, plainOffset, length);
                } catch (Throwable e) {
                    IoUtils.closeQuietly(encrypted);
                }
                return result;
            default:
                GocryptFsExplorer explorer = (GocryptFsExplorer) first1;
                ContentSource contentSource = (ContentSource) second1;
                final java.lang.String path2 = (java.lang.String) third1;
                final CryptoVolume cipher = explorer.cipher;
                BoundedStream encrypted2 = null;
                try {
                    encrypted2 = contentSource.open(position);
                    final InputStream plainInput2 = cipher.openPlainStream(
                            encrypted2.input, StringUtils2.normalizePath(path2, false));
                    final long plainOffset2 = cipher.getCipherSize(encrypted2.offset);
                    long length2 = encrypted2.length;
                    result = new BoundedStream(plainInput2, plainOffset2, length2);
                } catch (Throwable e) {
                    IoUtils.closeQuietly(encrypted2);
                }
                return result;
        }
    }

    @Override
    public void onResult(ByteProgressListener listener) {
        byte k = kind;
        java.lang.Object third2 = third;
        java.lang.Object second2 = second;
        java.lang.Object first2 = first;
        // The branches report back on the UI thread, except that kind 7 delegates entirely and
        // kind 8 shows its failure toast from the calling thread.
        switch (k) {
            case 2:
                VarargsPredicate action = (VarargsPredicate) first2;
                Activity activity2 = (Activity) second2;
                VarargsPredicate callback = (VarargsPredicate) third2;
                try {
                    // The callback is posted only if the action returns without throwing; getClass
                    // throws a NullPointerException on a null callback, which the catch turns into
                    // the failure runnable.
                    action.test();
                    callback.getClass();
                    activity2.runOnUiThread(new ActionRunnable2(callback, (byte) 7));
                    return;
                } catch (Throwable e) {
                    AppLogger.errorFormat("GridBase", "EXEC_TH", StringUtils2.describeThrowable(e));
                    activity2.runOnUiThread(new ShowFailureRunnable(activity2, (byte) 0));
                    return;
                }
            case 3:
                final BaseActivity activity = (BaseActivity) first2;
                final BrowseDrawerController drawer = (BrowseDrawerController) second2;
                final FileEntry7 packageItem = (FileEntry7) third2;
                try {
                    final java.util.List info = new ArrayList();
                    // Sorting works on a new list, so the collection returned from the package
                    // cache keeps its own order.
                    final ArrayList list = new ArrayList(PackageHelper.getCachedPackages(""));
                    new MediaSorter(null).sortList(list);
                    for (final java.lang.Object item : list) {
                        // Cancellation is checked for each item and again before posting; it is
                        // raised as InterruptedException, which the catch logs and reports as a
                        // failure.
                        if (TaskRunner.isCancelled()) {
                            throw new InterruptedException();
                        }
                        // Only packages whose meta is marked not enabled become list entries.
                        if (!((ContentInfo2) ((FileEntry7) item).meta).enabled) {
                            final int itemId = ((FileEntry7) item).itemId;
                            // The label is the file name without its last extension and with
                            // underscores as spaces, e.g. "my_app.apk" becomes "my app"; a name
                            // with no dot makes substring throw and lands in the catch.
                            final java.lang.String substring = ((FileEntry7) item).getFileName().substring(0, ((FileEntry7) item).getFileName().lastIndexOf('.')).replace("_", " ");
                            final java.lang.String appName = ((ContentInfo2) ((FileEntry7) item).meta).subtitle;
                            final java.lang.Object[] array = {((ContentInfo2) ((FileEntry7) item).meta).appInfo};
                            info.add(new ListEntry(itemId, null, substring, appName, array, 0, 0));
                        }
                    }
                    if (TaskRunner.isCancelled()) {
                        throw new InterruptedException();
                    }
                    activity.runOnUiThread(new DispatchTask3(activity, info, drawer, packageItem, (byte)
                            6));
                    return;
                } catch (Throwable e) {
                    AppLogger.errorTagged("HUB_ST", StringUtils2.describeMessage(e));
                    activity.runOnUiThread(new ShowFailureRunnable(activity, (byte) 0));
                    return;
                }
            case 4:
                final java.util.Set set = (LinkedHashSet) first2;
                BaseActivity baseActivity = (BaseActivity) second2;
                final BrowseDrawerController browseDrawerController = (BrowseDrawerController) third2;
                try {
                    final StringBuilder sb = new StringBuilder();
                    // Joins each entry's path in the set's insertion order with a newline after
                    // every path, e.g. entries a and b give "a\nb\n".
                    for (final java.lang.Object item : set) {
                        if (TaskRunner.isCancelled()) {
                            throw new InterruptedException();
                        }
                        sb.append(((FileEntry7) item).path);
                        sb.append('\n');
                    }
                    sb.trimToSize();
                    if (TaskRunner.isCancelled()) {
                        throw new InterruptedException();
                    }
                    ViewUtils.copyText(sb.toString(), null);
                    baseActivity.runOnUiThread(new DispatchTask(browseDrawerController, baseActivity, (byte) 12));
                    return;
                } catch (Throwable e) {
                    AppLogger.errorTagged("HUB_ST", StringUtils2.describeMessage(e));
                    baseActivity.runOnUiThread(new ShowFailureRunnable(baseActivity, (byte) 0));
                    return;
                }
            case 7:
                // Passes the path together with both activities and posts nothing back itself.
                PreferenceActivity.extractAndChmod((java.lang.String) third2, (BrowseActivity) first2, (PreferenceHost) second2);
                return;
            case 8:
                java.lang.String path = (java.lang.String) third2;
                Activity prefActivity = (BrowseActivity) first2;
                PreferenceHost host = (PreferenceHost) second2;
                try {
                    ArrayList files = PreferenceActivity
                            .buildSkinEntries(path, true, null);
                    // An empty entry list and an empty selected locale are both raised as
                    // exceptions so they share the catch path, which logs and shows the failed
                    // toast.
                    if (files.size() == 0) {
                        throw new NullPointerException();
                    }
                    java.lang.String selected = PreferenceActivity.extractLocales(prefActivity, files,
                            TaskRunner.worker);
                    if (StringUtils2.isEmpty(selected)) {
                        throw new NullPointerException();
                    } else {
                        PreferenceActivity.saveDefaultLocale(selected);
                        prefActivity.runOnUiThread(new ActionRunnable2(host, (byte) 15));
                        return;
                    }
                } catch (Throwable e) {
                    AppLogger.errorTagged("PrefAct", StringUtils2.describeMessage(e));
                    ToastUtils.show(R.string.failed);
                    return;
                }
            default:
                // Lists trash on the calling thread and posts the list with the activity and task
                // to the UI thread; this branch has no catch, so a failure propagates to the
                // caller.
                RecycleHelper alertCode = (RecycleHelper) first2;
                Activity hostActivity = (Activity) second2;
                IntegrityCheckTask task = (IntegrityCheckTask) third2;
                final ArrayList trash = alertCode.listTrash(0);
                hostActivity.runOnUiThread(new DispatchTask3(alertCode, trash, hostActivity, task, (byte) 13));
                return;
        }
    }
}

/*
 * Packs one deferred action into a Runnable, so any piece of code can queue it on a handler or
 * thread. The kind byte picks the action in run(), and the two Object fields carry its operands,
 * which are cast to the types that kind expects. Some kinds chain: kind 1 decodes an image and
 * posts a new kind-2 task to set it on the view. Any kind not matched by a case, including values
 * above 21, falls to the USB-drive dialog.
 */
package libs;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.usb.UsbDevice;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcelable;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenbemex.BroadcastReceiver;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.activities.PreferenceActivity;

import com.fenbemex.beta.R;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DispatchTask implements Runnable {
    // Selects which action run() performs.
    public final byte kind;
    /**
     * The primary operand, usually the activity, controller or target object, cast per kind in
     * run().
     */
    public final Object second;
    /**
     * The secondary operand (payload such as an intent, view, list or binder), cast per kind in
     * run().
     */
    public final Object argument;

    /**
     * The first argument is stored in second and the second in argument, so callers pass the
     * target first and the payload second.
     */
    public DispatchTask(Object obj, Object obj2, byte b) {
        this.kind = b;
        this.second = obj;
        this.argument = obj2;
    }

    /**
     * Fixes kind 3, so run() forwards the intent and action to BroadcastReceiver.handle.
     */
    public DispatchTask(BroadcastReceiver receiver, String action, Intent intent) {
        this.kind = 3;
        this.second = action;
        this.argument = intent;
    }

    @Override
    public final void run() {
        byte b = this.kind;
        Object obj = this.argument;
        Object obj2 = this.second;
        switch (b) {
            case 0: {
                RunTracker tracker = (RunTracker) obj2;
                Runnable runnable = (Runnable) obj;
                // finish() runs in finally, so the tracker is told the work ended even when the
                // runnable throws.
                try {
                    runnable.run();
                } finally {
                    tracker.finish();
                }
                return;
            }
            case 1: {
                File file = (File) obj2;
                ImageView imageView = (ImageView) obj;
                // Decoding happens here, and only the view update is posted. A null or already
                // recycled bitmap is dropped without touching the view.
                BitmapHolder holder = ImageUtils.decodeFile(new SettingsFlags(), file, ImageUtils.defaultFilter, 1);
                if (holder != null && !holder.bitmap.isRecycled()) {
                    AppContext.mainHandler().post(new DispatchTask(imageView, holder, (byte) 2));
                }
                return;
            }
            case 2: {
                ImageView imageView = (ImageView) obj2;
                BitmapHolder holder = (BitmapHolder) obj;
                // The tint is cleared first so the decoded bitmap is shown in its own colours.
                ViewUtils.setTint(imageView, null);
                imageView.setImageDrawable(ViewUtils.toDrawable(holder.bitmap));
                return;
            }
            case 3: {
                String action = (String) obj2;
                BroadcastReceiver.handle((Intent) obj, action);
                return;
            }
            case 4: {
                BrowseActivity activity = (BrowseActivity) obj2;
                HashSet set = (HashSet) obj;
                ThreadGroup group = BrowseActivity.browseThreads;
                BrowseDrawerController drawerController = activity.drawer;
                // Without a drawer nothing happens. Otherwise the task index returned by startTask
                // is used both to post the count and to run the task on the visible grid.
                if (drawerController != null) {
                    int index = drawerController.startTask(set, 1, false, false);
                    drawerController.postTaskCount(index);
                    BrowseGridView gridView = activity.getCurrentGrid();
                    activity.drawer.runTaskOn(index, gridView);
                }
                return;
            }
            case 5: {
                BrowseActivity activity = (BrowseActivity) obj2;
                FileEntry7 fileEntry7 = (FileEntry7) obj;
                ThreadGroup group = BrowseActivity.browseThreads;
                // Passes -1 as the third argument to openItem.
                activity.drawer.openItem(activity.getCurrentGrid(), fileEntry7, -1);
                return;
            }
            case 6: {
                BrowseActivity activity = (BrowseActivity) obj2;
                BrowseGridView gridView = (BrowseGridView) obj;
                ThreadGroup group = BrowseActivity.browseThreads;
                activity.drawer.openPath(gridView, null);
                return;
            }
            case 7:
                DataLoader.publish((DataLoader) obj2, (LoadRequest) obj);
                return;
            case 8: {
                Activity activity = (Activity) obj2;
                View view = (EditText) obj;
                // Any toast still showing is cancelled, so the wrong-key message replaces it at
                // once. Focus then returns to the key field for another try.
                ToastUtils.cancel();
                ToastUtils.show(activity, R.string.wrong_key, 0, false);
                view.requestFocus();
                view.requestFocusFromTouch();
                return;
            }
            case 9: {
                VarargsPredicate predicate = (VarargsPredicate) obj2;
                BaseDialog messageDialog = (MessageDialog) obj;
                // The predicate runs before the dialog is dismissed.
                predicate.test();
                messageDialog.dismiss();
                return;
            }
            case 10: {
                VarargsPredicate predicate = (VarargsPredicate) obj2;
                AtomicBoolean flag = (AtomicBoolean) obj;
                predicate.test();
                // The flag is set only after the predicate returns; if test() throws, the flag
                // stays unchanged.
                flag.set(true);
                return;
            }
            case 11:
                ((VarargsPredicate) obj2).test((FileEntry7) obj);
                return;
            case 12: {
                BrowseDrawerController drawerController = (BrowseDrawerController) obj2;
                BaseActivity baseActivity = (BaseActivity) obj;
                drawerController.resetGridSelection(false);
                ToastUtils.show(baseActivity, R.string.text_copied, 0, false);
                return;
            }
            case 13: {
                List arrayList2 = (ArrayList) obj2;
                BaseActivity baseActivity = (BaseActivity) obj;
                try {
                    // The last intent is taken out of the list and becomes the chooser's base, and
                    // the rest become initial intents. For example, with three intents, the third
                    // is chosen on and the first two are put under INITIAL_INTENTS. The list is
                    // changed in place.
                    Intent createChooser = Intent.createChooser((Intent) arrayList2.remove(arrayList2.size() - 1), LocaleHelper.getString(R.string.mail_to));
                    if (arrayList2.size() > 0) {
                        createChooser.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[]) arrayList2.toArray(new Intent[0]));
                    }
                    ViewUtils.launch(baseActivity, createChooser, null);
                } catch (Throwable th) {
                    Logger3.info("HUB_ST", StringUtils.describe(th));
                    ToastUtils.showMessage(R.string.failed);
                }
                return;
            }
            case 14: {
                // "Add to" > home screen (ItemActionListener item 0): a launcher shortcut of the entry.
                FileEntry7 fileEntry7 = (FileEntry7) obj2;
                ShortcutHelper.createShortcut((Activity) obj, BrowseActivity.class, false, fileEntry7, fileEntry7.getName(), null, true);
                return;
            }
            case 15:
                ListenerHolder.dispatch((ListenerHolder) obj2, (ArchiveJob) obj);
                return;
            case 16: {
                ListenerHolder listenerHolder = (ListenerHolder) obj2;
                Consumer2 task = (Consumer2) obj;
                try {
                    BrowseActivity activity = (BrowseActivity) listenerHolder.host;
                    String title = LocaleHelper.getString(R.string.attention);
                    String message = LocaleHelper.getString(R.string.not_enough_free_space);
                    MessageDialog messageDialog = new MessageDialog(activity, title, message, 0);
                    // The dialog is stored on the holder before the listeners are set, so the
                    // dismiss handler built with the same holder can reach it.
                    listenerHolder.dialog = messageDialog;
                    messageDialog.onPositive = new ButtonClickListener2(task, (byte) 0);
                    messageDialog.negativeListener = new ButtonClickListener2(task, (byte) 1);
                    messageDialog.setOnDismissListener(new DialogDismissHandler(listenerHolder, (byte) 1));
                    BaseDialog dialog = (MessageDialog) listenerHolder.dialog;
                    // The dialog cannot be cancelled, so the user must pick resume (positive) or
                    // pause (negative), which go to the task as listener kinds 0 and 1.
                    dialog.setCancelable(false);
                    dialog.setPositiveButton(R.string.resume);
                    dialog.setNegativeButton(R.string.pause);
                    dialog.show();
                } catch (Throwable th2) {
                    AppLogger.errorFormat("OL", "NS", StringUtils.describe(th2));
                }
                return;
            }
            case 17:
                PackageHelper.openUri((Activity) obj2, (Uri) obj);
                return;
            case 18: {
                BaseActivity baseActivity2 = (BaseActivity) obj2;
                Editable editable = (Editable) obj;
                boolean enabled = PreferenceActivity.checkingUpdates;
                String title = LocaleHelper.getString(R.string.free_libs);
                BaseDialog messageDialog2 = new MessageDialog(baseActivity2, title, "", 0);
                messageDialog2.setCancelVisible(false);
                // Shows the editable's text under the data label in a dialog with no cancel
                // button.
                messageDialog2.addPlainText(R.string.data, editable);
                messageDialog2.show();
                return;
            }
            case 19:
                PreferenceActivity.onExportDone((FileEntry7) obj2, (ChoiceDialog) obj);
                return;
            case 20: {
                ShizukuApplication shizukuApplication = (ShizukuApplication) obj2;
                IBinder iBinder2 = (IBinder) obj;
                // Every connection registered with the application gets the same component name
                // and binder.
                Iterator it5 = shizukuApplication.connections.iterator();
                while (it5.hasNext()) {
                    ((ServiceConnection) it5.next()).onServiceConnected(shizukuApplication.componentName, iBinder2);
                }
                return;
            }
            case 21: {
                InputStream inputStream = (InputStream) obj2;
                StringBuilder stringBuilder = (StringBuilder) obj;
                PushbackLineReader pushbackLineReader = null;
                try {
                    // Reads in 1024-char chunks until read returns 0 or less. A null builder still
                    // drains the stream but keeps nothing.
                    char[] cArr = new char[1024];
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    pushbackLineReader = new PushbackLineReader(inputStreamReader);
                    while (true) {
                        int read = pushbackLineReader.read(cArr);
                        if (read <= 0) {
                            break;
                        }
                        if (stringBuilder != null) {
                            stringBuilder.append(cArr, 0, read);
                        }
                    }
                    pushbackLineReader.close();
                    return;
                } catch (Exception e4) {
                    // On failure the reader is closed if it was created, otherwise the raw stream;
                    // errors while closing are ignored.
                    Log.wtf("SZ_SHELL", e4);
                    try {
                        if (pushbackLineReader != null) {
                            pushbackLineReader.close();
                        } else {
                            inputStream.close();
                        }
                    } catch (Exception e5) {
                    }
                }
                return;
            }
            default: {
                BrowseActivity first2 = (BrowseActivity) obj2;
                UsbDevice second2 = (UsbDevice) obj;
                // The title is the usb string formatted with an empty argument in the current
                // locale. The body adds the device's manufacturer and product names on separate
                // lines.
                int usb = R.string.usb;
                Object[] args = {""};
                String str4 = ResourceStrings.format(usb, LocaleHelper.currentLocale, args);
                String str6 = LocaleHelper.getString(R.string.add_usb_drive) + "\n" + second2.getManufacturerName() + "\n" + second2.getProductName();
                BaseDialog messageDialog3 = new MessageDialog(first2, str4, str6, 0);
                // Confirming runs BrowseDialogAction kind 4 for this activity.
                messageDialog3.onPositive = new BrowseDialogAction(first2, (byte) 4);
                messageDialog3.setPositiveButton(R.string.add);
                messageDialog3.setCancelVisible(true);
                messageDialog3.display(false);
                return;
            }
        }
    }
}

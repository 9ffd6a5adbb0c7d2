/*
 * Runs one drawer action chosen by a byte code against a BrowseDrawerController. Codes 0 to 3
 * refresh the drawer list, reset the grid selection, clear the bookmarks or show the history, and
 * then return. Code 4 joins the log files into one file on external storage and posts a
 * TaskDispatcher with code 16 for it. Any other code goes on to a USB step that either replays
 * attach intents for each mass-storage device or finishes the main activity.
 */
package libs;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.BrowseActivity;

import com.fenbemex.beta.R;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public final class ActionRunnable5 implements Runnable {
    public final byte action;
    public final BrowseDrawerController target;

    public ActionRunnable5(BrowseDrawerController drawer, byte action) {
        this.action = action;
        this.target = drawer;
    }

    @Override
    public final void run() {
        final byte act = action;
        final BrowseDrawerController drawer = target;

        // Only case 4 sets this; when it stays null, the toast branch is taken instead of posting
        // the task.
        FileEntry7 mixPath = null;
        switch (act) {
            case 0:
                drawer.refreshDrawerList();
                return;
            case 1:
                drawer.resetGridSelection(false);
                return;
            case 2:
                // Notifies code 8 before clearing bookmarkEntries, and the adapter is detached
                // after the list is emptied.
                AppImpl.zipHelper.notifyChanged(8);
                drawer.bookmarkEntries.clear();
                drawer.drawerList.setAdapter(null);
                return;
            case 3:
                drawer.showHistory(null);
                return;
            case 4:
                String outputDir = "MiX-Log-B";
                // With an own version code of 57, the output name becomes "MiX-Log-B57.log".
                outputDir = outputDir + PackageUtils.getOwnVersionCode() + ".log";

                // Logger3 is closed both before and after the marker entry is written, and only
                // then is the log directory listed.
                Logger3.waitAndClose();
                Logger3.infoTagged("MiX", "GENERATE LOG");
                Logger3.waitAndClose();
                File logDirectory = Logger3.resolveLogDir(true);
                File[] listLogFiles = Logger3.listLogFiles(logDirectory);
                // A null or empty listing writes nothing, so mixPath stays null and not_exists is
                // shown.
                if (listLogFiles != null && listLogFiles.length != 0) {
                    File outputFile = new File(StorageUtils.getExternalDir(), outputDir);

                    // Each log is preceded by a newline and copied in 16384-byte chunks for its
                    // full length. A failing file is skipped, and a failure of the output stream
                    // still yields an entry for whatever was written.
                    try (OutputStream os = new FileOutputStream(outputFile)) {
                        for (File listLogFile : listLogFiles) {
                            try (InputStream is = new FileInputStream(listLogFile)) {
                                os.write(StringUtils.getBytesOrNull("\n", Charsets2.DEFAULT));
                                StreamCopier.copyStream(is, os, 0, listLogFile.length(), 16384, null, false);
                            } catch (Throwable ignored) {
                                // a log file that fails is skipped
                            }
                        }
                    } catch (Throwable ignored) {
                        // the partial output is still offered
                    }

                    mixPath = FileUtils.entryForFile(outputFile);

                }
                if (mixPath != null) {
                    AppContext.getHandler().post(new TaskDispatcher(drawer, mixPath, (byte) 16));

                } else {
                    ToastUtils.show(R.string.not_exists);
                }

                // Interrupted on both outcomes, after the dispatch or the toast.
                drawer.logThread.interrupt();
                return;
            default:

                // Only codes 0 to 4 return early; every other code reaches the USB step below.
                break;
        }

        // Refresh usb devices
        final BrowseActivity browseActivity = drawer.activity;
        boolean isUsbPath = false;
        if (!StringUtils.isEmpty(
                PackageUtils.getSignatureFingerprint())
                && AppContext.pendingItems.contains(PackageUtils.getSignatureFingerprint())) {
            isUsbPath = browseActivity.getCurrentGrid() != null
                    && browseActivity.getCurrentGrid()
                    .getIAdapter() != null
                    && browseActivity
                    .getCurrentGrid()
                    .getIAdapter().path.startsWith("usb://");

            final UsbStorageHelper usbHelper = UsbStorageHelper.getInstance();
            // With a null holder, no devices are scanned.
            if ((UsbManager) usbHelper.holder != null) {
                try {
                    final UsbManager um = (UsbManager) AppContext.context.getSystemService(Context.USB_SERVICE);
                    final ArrayList<UsbDeviceInfo> devices = UsbHelper.getMassStorageDevices(um);
                    for (UsbDeviceInfo usbStorage : devices) {
                        Logger3.infoTagged("UsbHelper", "USB serial: " + usbStorage.getSerial());

                        // Builds an attach intent for each device with add_tab false and perm set
                        // to the current permission state, and passes it straight to
                        // handleUsbIntent rather than broadcasting it.
                        final Intent i = new Intent();
                        i.setAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
                        i.putExtra(UsbManager.EXTRA_DEVICE, usbStorage.getDevice());
                        i.putExtra("add_tab", false);
                        i.putExtra("usb_folder", isUsbPath);
                        i.putExtra("perm", UsbPermissionUtils.hasPermission(usbStorage.getDevice(), um));
                        usbHelper.handleUsbIntent(i);
                    }
                } catch (Throwable e) {
                    // The first failure is logged with its stack trace and ends the loop for any
                    // remaining devices.
                    Logger3.errorTagged("UsbHelper", StringUtils.stackTraceToString(e));
                }
            }

        } else {
            final BrowseGridView grid = browseActivity.getCurrentGrid();
            final BaseActivity current = AppContext.mainActivity;
            // mainActivity may be null, and finishSafely is called only when it is set.
            if (current != null) {
                current.finishSafely();
            }
        }
    }

}

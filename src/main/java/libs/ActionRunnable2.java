/*
 * Runs one of many small deferred actions chosen by a byte code. Each instance pairs that code
 * with a payload object. run() switches on the code and casts the payload to the class that branch
 * expects, so the two must be set together. Type 1 registers a single broadcast receiver for
 * package, app, media, Bluetooth, Wi-Fi P2P and binder actions. The other codes do jobs such as
 * closing a writer, cancelling a signal, releasing file systems, trimming recycle bins, showing a
 * toast, notifying service connections or running worker loops, and unlisted codes fall to the
 * thumbnail worker loop.
 */
package libs;

import android.content.Context;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.CancellationSignal;

import com.fenbemex.AppImpl;
import com.fenbemex.BroadcastReceiver;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.activities.PreferenceActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.util.Iterator;
import java.util.List;

public final class ActionRunnable2 implements Runnable {
    /**
     * Branch selector for run(). Values 0 to 20 have their own case, and any other value,
     * including negative bytes, runs the default thumbnail branch.
     */
    public final byte type;
    /**
     * Object that the chosen branch casts and acts on. A payload of the wrong class for the type
     * fails with ClassCastException when run() executes, not at construction.
     */
    public final Object payload;

    /**
     * Fixes the type at 1, so run() registers the receivers against the given context.
     */
    public ActionRunnable2(AppImpl appImpl, Context context) {
        this.type = (byte) 1;
        this.payload = context;
    }

    public final void run() {
        byte b = this.type;
        // Starts null. Only the toast and SMB-refresh branches assign it, and each tries the main
        // activity first.
        Context context = null;
        switch (b) {
            case (byte) 0:
                ((Connection) this.payload).process();
                return;
            case (byte) 1:
                Context appContext = (Context) this.payload;
                UriDatabase zipHelper = AppImpl.zipHelper;
                // One receiver instance is passed to every registration below, so all of these
                // actions arrive at the same object.
                BroadcastReceiver broadcastReceiver = new BroadcastReceiver();
                try {
                    IntentFilter intentFilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
                    // Package broadcasts carry a package: data URI, so each of these four filters
                    // needs the package scheme for Android to match them.
                    intentFilter.addDataScheme("package");
                    ThreadUtils.registerReceiver(appContext, broadcastReceiver, intentFilter, 4);
                    intentFilter = new IntentFilter("android.intent.action.PACKAGE_REMOVED");
                    intentFilter.addDataScheme("package");
                    ThreadUtils.registerReceiver(appContext, broadcastReceiver, intentFilter, 4);
                    intentFilter = new IntentFilter("android.intent.action.PACKAGE_CHANGED");
                    intentFilter.addDataScheme("package");
                    ThreadUtils.registerReceiver(appContext, broadcastReceiver, intentFilter, 4);
                    intentFilter = new IntentFilter("android.intent.action.PACKAGE_REPLACED");
                    intentFilter.addDataScheme("package");
                    ThreadUtils.registerReceiver(appContext, broadcastReceiver, intentFilter, 4);
                    // This filter has no data scheme, so it matches the app action only when the
                    // intent carries no data URI.
                    ThreadUtils.registerReceiver(appContext, broadcastReceiver, new IntentFilter("com.fenbemex.ACTION_OPEN_APP"), 4);
                    intentFilter = new IntentFilter();
                    intentFilter.addAction("com.fenbemex.ACTION_TASK");
                    intentFilter.addAction("com.fenbemex.ACTION_SERVER");
                    // This filter passes 4 as the flag, like every other registration here.
                    ThreadUtils.registerReceiver(appContext, broadcastReceiver, intentFilter, 4);
                    // Media, Bluetooth, Wi-Fi P2P, install and Shizuku binder actions are
                    // registered only when this flag is set. The Bluetooth and P2P groups each
                    // check a further flag.
                    if (FeatureFlags2.hasExtendedReceivers()) {
                        ThreadUtils.registerReceiver(appContext, broadcastReceiver, new IntentFilter("android.intent.action.HEADSET_PLUG"), 4);
                        ThreadUtils.registerReceiver(appContext, broadcastReceiver, new IntentFilter("android.media.AUDIO_BECOMING_NOISY"), 4);
                        ThreadUtils.registerReceiver(appContext, broadcastReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"), 4);
                        if (FeatureFlags2.hasBluetoothProfiles()) {
                            intentFilter = new IntentFilter();
                            intentFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
                            intentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
                            ThreadUtils.registerReceiver(appContext, broadcastReceiver, intentFilter, 4);
                        }
                        if (FeatureFlags2.hasWifiP2p()) {
                            intentFilter = new IntentFilter();
                            intentFilter.addAction("android.net.wifi.p2p.PEERS_CHANGED");
                            intentFilter.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE");
                            intentFilter.addAction("android.net.wifi.p2p.THIS_DEVICE_CHANGED");
                            intentFilter.addAction("com.fenbemex.WIFIAP_SERVERADDRESS");
                            ThreadUtils.registerReceiver(appContext, broadcastReceiver, intentFilter, 4);
                        }
                        ThreadUtils.registerReceiver(appContext, broadcastReceiver, new IntentFilter("com.fenbemex.ACTION_INSTALL"), 4);
                        ThreadUtils.registerReceiver(appContext, broadcastReceiver, new IntentFilter("moe.shizuku.api.action.BINDER_RECEIVED"), 4);
                        return;
                    }
                    return;
                } catch (Throwable th) {
                    // A failure stops the remaining registrations but leaves the earlier ones in
                    // place, and its stack trace is logged under APPIMPL.
                    AppLogger.errorTagged("APPIMPL", StringUtils.stackTraceOf(th));
                    return;
                }
            case (byte) 2:
                BluetoothProvider bluetoothProvider = (BluetoothProvider) this.payload;
                try {
                    // Any exception raised in this try is caught and dropped, so this branch ends
                    // without reporting anything.
                    bluetoothProvider.connection.disconnect();
                    throw null;
                } catch (Exception e) {
                    return;
                }
            case (byte) 3:
                BaseDialog baseDialog = (BaseDialog) this.payload;
                // Hands the dialog's activity and its last edit text to the keyboard helper, with
                // true as the third argument.
                StorageUtils.toggleKeyboard(baseDialog.activity, baseDialog.lastEditText, true);
                return;
            case (byte) 4:
                BrowseGridView browseGridView = (BrowseGridView) this.payload;
                ThreadGroup threadGroup = BrowseActivity.browseThreads;
                // A null token removes every pending callback and message on the grid's handler,
                // so queued grid work is dropped before the refreshing state is set.
                browseGridView.handler.removeCallbacksAndMessages(null);
                browseGridView.setRefreshingState(true);
                return;
            case (byte) 5:
                ((DataLoader) this.payload).workerLoop();
                return;
            case (byte) 6:
                PendingAction pendingAction = (PendingAction) this.payload;
                try {
                    // Any Throwable from perform() is swallowed.
                    pendingAction.perform();
                    return;
                } catch (Throwable th2) {
                    return;
                }
            case (byte) 7:
                ((VarargsPredicate) this.payload).evaluate();
                return;
            case (byte) 8:
                TypedHelper.flushView((GridItemView) this.payload);
                return;
            case (byte) 9:
                ((BrowseDrawerController) this.payload).refreshDrawerList();
                return;
            case (byte) 10:
                CancellationSignal cancellationSignal = (CancellationSignal) this.payload;
                // cancel() is called only when the flag allows it. Otherwise, and on any exception
                // from cancel(), the branch returns silently.
                if (FeatureFlags2.hasCancellationSignal()) {
                    try {
                        cancellationSignal.cancel();
                        return;
                    } catch (Throwable th3) {
                        return;
                    }
                }
                return;
            case (byte) 11:
                AbstractFileSystem fileSystem = (AbstractFileSystem) this.payload;
                try {
                    // Release errors are ignored so that the deactivation step below still runs.
                    fileSystem.release();
                } catch (Throwable th4) {
                }
                try {
                    // SdFileSystem and UsbExplorer instances are released but not marked inactive.
                    if (!(fileSystem instanceof SdFileSystem) && !(fileSystem instanceof UsbExplorer)) {
                        fileSystem.setActive(false);
                    }
                } catch (Throwable th5) {
                    return;
                }
                return;
            case (byte) 12:
                IoUtils.closeQuietly((BufferedWriter) this.payload);
                return;
            case (byte) 13:
                Object obj = this.payload;
                BrowseGridView browseGridView2 = BaseActivity.browseGrid;
                BaseActivity baseActivity = AppContext.mainActivity;
                // Prefers the main activity as the toast context and falls back to the application
                // context when there is none.
                if (baseActivity != null) {
                    context = baseActivity;
                }
                if (context == null) {
                    context = AppContext.appContext;
                }
                ToastUtils.show(context, obj, 0, false);
                return;
            case (byte) 14:
                PreferenceActivity preferenceActivity = (PreferenceActivity) this.payload;
                boolean checkingUpdates = PreferenceActivity.checkingUpdates;
                preferenceActivity.refreshSkinsIfNeeded();
                return;
            case (byte) 15:
                PreferenceHost job = (PreferenceHost) this.payload;
                boolean checking = PreferenceActivity.checkingUpdates;
                job.execute(new Object[0]);
                return;
            case (byte) 16:
                ConnectionPool connectionPool = (ConnectionPool) this.payload;
                while (true) {
                    // A result of -1 ends the loop. Zero or any other non-positive value runs
                    // cleanup again at once, and a positive value is a wait in nanoseconds.
                    long waitNanos = connectionPool.cleanup(System.nanoTime());
                    if (waitNanos != -1) {
                        if (waitNanos > 0) {
                            // Splits the nanoseconds into whole milliseconds plus a remainder for
                            // Object.wait. For example, 2,500,000 ns gives j = 2 ms and 500,000
                            // ns. The remainder is always below 1,000,000, so the int cast is
                            // exact.
                            long j = waitNanos / 1000000;
                            waitNanos -= j * 1000000;
                            // wait() requires holding the pool's monitor. An interrupt only ends
                            // the wait early, and the loop then calls cleanup again.
                            synchronized (connectionPool) {
                                try {
                                    connectionPool.wait(j, (int) waitNanos);
                                } catch (InterruptedException e2) {
                                }
                            }
                        }
                    } else {
                        return;
                    }
                }
            case (byte) 17:
                List<CallerInfo> list = (List<CallerInfo>) this.payload;
                try {
                    for (CallerInfo callerInfo : list) {
                        String s = VolumeRegistry.getRecycleBin(callerInfo);
                        // Skips callers whose recycle-bin path does not exist. External paths are
                        // checked through ExternalStorageMap and all others through java.io.File.
                        if (AppImpl.volumeRegistry.isExternalPath(callerInfo.path) ? !ExternalStorageMap.exists(s) : !new File(s).exists()) {
                            continue;
                        }
                        // Per-entry failures are ignored, so one bad path does not stop the rest
                        // from being trimmed.
                        try {
                            FileEntry7 entry = AppUtils3.getEntry(s);
                            if (entry != null) {
                                entry.delete();
                            }
                        } catch (Throwable th6) {
                        }
                    }
                    return;
                } catch (Throwable th8) {
                    // Only failures outside the per-entry try, such as from iteration,
                    // getRecycleBin or the existence checks, reach this log.
                    AppLogger.errorFormat("RecycleHelper", "TRIM_UNDO", StringUtils.stackTraceOf(th8));
                    return;
                }
            case (byte) 18:
                SmbFileSystem smbFileSystem = (SmbFileSystem) this.payload;
                BrowseGridView browseGridView3 = BaseActivity.browseGrid;
                BaseActivity baseActivity2 = AppContext.mainActivity;
                if (baseActivity2 != null) {
                    context = baseActivity2;
                }
                // Refreshes only when the main activity is a BrowseActivity that is not paused and
                // whose current grid shows this exact SMB file system instance, compared by
                // reference.
                if (context instanceof BrowseActivity) {
                    BrowseActivity browseActivity = (BrowseActivity) context;
                    if (!browseActivity.paused && browseActivity.getCurrentGrid() != null && browseActivity.getCurrentGrid().getIAdapter().getFileSystem() == smbFileSystem) {
                        browseActivity.drawer.refreshGrid(browseActivity.getCurrentGrid(), true);
                        return;
                    }
                    return;
                }
                return;
            case (byte) 19:
                ((ActionHandler) this.payload).showKeyboard();
                return;
            case (byte) 20:
                ShizukuApplication shizukuApplication = (ShizukuApplication) this.payload;
                Iterator it = shizukuApplication.connections.iterator();
                // Each registered connection is told of the disconnect, using the stored component
                // name, before the list is cleared and the application is unregistered.
                while (it.hasNext()) {
                    ((ServiceConnection) it.next()).onServiceDisconnected(shizukuApplication.componentName);
                }
                shizukuApplication.connections.clear();
                SessionRegistry.unregister(shizukuApplication);
                return;
            // Handles every type code without its own case, including negative bytes.
            default:
                ((ThumbnailLoader) this.payload).workerLoop();
                return;
        }
    }

    /**
     * General constructor. The caller must pass the payload class that run() casts to for code b.
     */
    public ActionRunnable2(Object obj, byte b) {
        this.type = b;
        this.payload = obj;
    }
}

/*
 * A dialog that runs a set of background scanner threads, lists the entries they find and hands a
 * tapped entry to a SelectionListener. The constructor builds one scanner per given class through
 * createScanner and, when autoScan is set, refills the list from results stored under each
 * scanner's name. show either starts a scan, if the list is empty, or only shows the stored
 * entries. startScanning checks a network permission for some scanner types, clears the list and
 * starts every scanner, and all scanners report through the shared treeHolder. dismiss stores
 * results when autoScan is set and interrupts the scanners if a scan is still running.
 */
package libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiCircleView;
import com.fenbemex.widgets.MiDraggableListView;

import java.util.Locale;

final public class ScannerDialog extends BaseDialog implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    public SelectionListener listener;
    public TextView emptyView;
    /**
     * startScanning replaces elements in place with fresh instances, so a reference taken to an
     * element earlier may no longer be the running thread.
     */
    public final java.util.ArrayList<Scanner2> scanners = new java.util.ArrayList<Scanner2>();
    /**
     * Controls both the restore in the constructor and the save in dismiss.
     */
    public final boolean autoScan;
    /**
     * Positional arguments read by createScanner: args[0] is a String for most scanner types,
     * while CoverArtTask reads a String[], a Boolean and a Long from args[0] to args[2]. A missing
     * or wrongly typed entry throws there.
     */
    public final Object[] args;
    public MiCircleView progressView;
    public MenuItemAdapter adapter;
    /**
     * Passed to every scanner that createScanner builds, so all of them report to this dialog.
     */
    public final ResultSink treeHolder = new ResultSink(this);
    /**
     * Written only by setScanning; dismiss reads it to decide whether to interrupt the scanners.
     */
    public     boolean       scanning ;
    /**
     * Reset to false at the start of each scan.
     */
    public     boolean restartNeeded ;

    final public android.os.Handler handler = AppUtils4.mainHandler();
    public final int                        itemLimit = Dimens.size5 * 10;

    public final TextView messageView;

    public ScannerDialog(Context context, String s, String listKey, Class<?>[] clazzes, SelectionListener listener,
            Object... args) {
        this(context, s, listKey, clazzes, true, listener, args);
    }

    /**
     * The OK button becomes a refresh button, and dismissOnOk is false so that tapping it leaves
     * the dialog open.
     */
    public ScannerDialog(Context context, String s, String listKey, Class<?>[] clazzes, boolean autoScan,
            SelectionListener listener, Object... args) {
        super(context, true, true);
        setContentView(ResourceIds.dialog_browse);
        setDefaultTitle(s);
        okButton.setText(LocaleHelper.getString(R.string.refresh).toUpperCase(Locale.getDefault()));
        this.okListener = new AnalyzerClickListener(this);
        this.dismissOnOk = false;

        messageView = (TextView) findViewById(R.id.txt_message);
        messageView.setTextColor(ThemeUtils.getColor("TEXT_POPUP_SECONDARY", "#000000"));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.secondaryTextSize);
        this.autoScan = autoScan;
        this.args = args;
        for (Class<?> clz : clazzes) {
            this.scanners.add(createScanner(clz));
        }
        // With no scanner classes the dialog dismisses and returns before the list, progress view
        // and listener are set up.
        if (scanners.size() <= 0) {
            dismiss();
            return;
        }
        this.progressView = (MiCircleView) findViewById(R.id.dialog_progress);
        this.emptyView = (TextView) findViewById(R.id.dialog_empty_view);
        this.emptyView.setTextColor(ThemeUtils.getColor("TEXT_POPUP_PRIMARY", "#000000"));
        this.emptyView.setText(listKey);

        final MiDraggableListView lv = (MiDraggableListView) findViewById(R.id.list_alert);
        lv.setDivider(ThemeUtils.getDrawable(IconRes.popup_list_divider, true, false));
        lv.setVisibility(View.VISIBLE);
        lv.setOnItemClickListener(this);
        lv.setOnItemLongClickListener(this);

        // Starts empty; both restored entries and later scan results go into this adapter.
        final MenuItemAdapter ll = this.adapter = new MenuItemAdapter(activity, new java.util.ArrayList<ListEntry>(), 0, 0);
        lv.setAdapter(ll);

        lv.fitContent = true;

        lv.setOnItemClickListener(this);

        // persisted results

        if (this.autoScan) {
            // Each scanner is restored inside its own try block, so a bad stored value is logged
            // and the next scanner is still restored.
            for (Scanner2 c : this.scanners) {
                try {
                    final String key = c.getScannerName();
                    // The lookup key is the scanner's name, the same name that dismiss passes to
                    // Scanner2.saveResults.
                    final String val = AppImpl.storage.getString(key, null);

                    if (StringUtils2.isEmpty(val)) {
                        continue;
                    }

                    // After decryption, entries are separated by "#MiX#" and fields within an
                    // entry by "!MiX!". parts[0] and parts[1] go to ListEntry, and an optional
                    // parts[2] holds "@MiX@"-separated extras. An entry with fewer than two fields
                    // throws, which ends restoring for this scanner only.
                    String content = AppUtils3.decryptWithDefault(val, true);
                    Bitmap icon = null;
                    for (String line : StringUtils2.splitCached(content, 0, "#MiX#")) {
                        final String[] parts = StringUtils2.splitCached(line, 0, "!MiX!");
                        final Object[] extra;
                        if (parts.length > 2 && !StringUtils2.isEmpty(parts[2])) {
                            final String[] vars = StringUtils2.splitCached(parts[2], 0, "@MiX@");
                            if (vars.length > 0) {
                                extra = new Object[vars.length];
                                System.arraycopy(vars, 0, extra, 0, vars.length);
                            } else {
                                extra = null;
                            }
                        } else {
                            extra = null;
                        }
                        // the icon of the previous entry stays when this one has no key
                        if ((extra != null) && (extra.length > 0) && (extra[0] instanceof String)) {
                            // The cache key is the hash of extra[0], cast to long and turned into
                            // decimal text. Only the disk cache is checked, and a recycled bitmap
                            // is treated as missing.
                            final String          iconK  = "" + (long) StringUtils2.hashString((String) extra[0]);
                            BitmapHolder holder = ThumbnailLoader.loadFromDiskCache(iconK, null);
                            if (holder == null) {
                                icon = null;
                            } else {
                                icon = holder.bitmap;
                                if (icon.isRecycled()) {
                                    icon = null;
                                }
                            }
                        }
                        // The index is the adapter's count at that moment, so entries are numbered
                        // in the order they are added across all scanners. Restored entries are
                        // made not clickable.
                        final ListEntry item = new ListEntry(ll.getCount(), ViewUtils.toDrawable(icon), parts[0], parts[1], extra);
                        item.clickable = false;
                        c.results.add(item);
                        ll.add(item);
                    }
                    // The whole adapter is sorted after each scanner, so with several scanners the
                    // final order follows the comparator of the last scanner that restored
                    // anything.
                    if (!ll.isEmpty()) {
                        ll.sort(c.comparator);
                    }
                } catch (Throwable e) {
                    // Falls back to toString when the exception message is null or empty.
                    String msg = StringUtils2.isEmpty(e.getMessage()) ? e.toString() : e.getMessage();
                    AppLogger.warnFormat(c.getScannerName(), "SCANNER", msg);
                }
            }
        }
        // The listener is set only after restoring, so nothing reaches it while entries are
        // loaded.
        this.listener = listener;
    }

    /**
     * Null or empty text hides the message and any other text shows it. Visibility is changed only
     * when it differs from the wanted state.
     */
    public final void setMessage(final String m) {
        if (StringUtils2.isEmpty(m)) {
            if (messageView.getVisibility() == View.VISIBLE) {
                messageView.setVisibility(View.GONE);
            }
        } else {
            messageView.setText(m);
            if (messageView.getVisibility() != View.VISIBLE) {
                messageView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void setRunning(final boolean running) {
        // This flag is the one show checks before it appears and the one that isInputShown
        // returns.
        activity.inputShown = running;
    }

    public final void startScanning() {
        final java.util.ArrayList<Scanner2> list = this.scanners;
        for (final Scanner2 c : list) {
            // Only the first matching scanner triggers the check, and the loop then breaks. The
            // local-network permission is used where the device supports it, then
            // NEARBY_WIFI_DEVICES from Tiramisu on; older devices pass. If the request returns
            // false, nothing is cleared or started.
            if ((c instanceof ScanState) || (c instanceof DlnaScanner)
                    || (c instanceof IconCache) || (c instanceof DnsScanner)
                    || (c instanceof DnsScanner) || (c instanceof MatterScanner)) {

                final boolean okThread =
                         DeviceInfo.hasLocalNetworkPermission()
                                ?  activity.requestPermissionIfNeeded("android.permission.ACCESS_LOCAL_NETWORK")
                                :  (DeviceInfo.atLeastTiramisu() ?  activity.requestPermissionIfNeeded("android.permission.NEARBY_WIFI_DEVICES") : true);
                if (!okThread) {
                    return;
                }
                break;
            }
        }

        restartNeeded = false;

        final MenuItemAdapter ll = this.adapter;
        // Clears old entries, including restored ones, before any scanner can add new ones.
        ll.clear();
        ll.notifyDataSetChanged();

        // The progress view and the disabled refresh button are in place before the first thread
        // starts.
        setScanning(true);

        for (int i = 0; i < list.size(); i++) {
            final Scanner2 c = list.get(i);
            // a finished thread cannot be started again
            final Scanner2 t = c.started ? createScanner(c.getClass()) : c;
            // Storing the new instance lets dismiss interrupt the thread that is actually running.
            list.set(i, t);
            t.start();
        }

    }
    @Override
    public final boolean isInputShown() {
        return this.activity.inputShown;
    }

    /**
     * Maps a class to a new scanner bound to treeHolder. SearchContext.class also yields an
     * AnalyzeScannerTask. An unknown class goes to ErrorThrower, and null is returned if that call
     * comes back. Each thread is named after its scanner name.
     */
    public final Scanner2 createScanner(final Class<?> clz) {
        Scanner2 c;
        if (clz == ScanState.class) {
            c = new ScanState(treeHolder, (String) args[0]);
        } else if (clz == DnsScanner.class) {
            c = new DnsScanner(treeHolder);
        } else if (clz == MatterScanner.class) {
            c = new MatterScanner(treeHolder);
        }  else if (clz == DlnaScanner.class) {
            c = new DlnaScanner(treeHolder, (String) args[0]);
        }  else if (clz == MatterScanner.class) {
            c = new MatterScanner(treeHolder);
        }  else if (clz == IconCache.class) {
            c = new IconCache(treeHolder);
        } else if (clz == DnsScanner.class) {
            c = new DnsScanner(treeHolder);
        } else if (clz == AnalyzeScannerTask.class) {
            c = new AnalyzeScannerTask(treeHolder, (String) args[0]);
        } else if (clz == SearchContext.class) {
            c = new AnalyzeScannerTask(treeHolder, (String) args[0]);
        } else {
            if (clz != CoverArtTask.class) {
                ErrorThrower.throwIllegalArgumentMessage("Unknown Scanner!");
                return null;
            }
            c = new CoverArtTask(treeHolder, (String[]) args[0], (Boolean) args[1], (Long) args[2]);
        }

        c.setName(c.getScannerName());
        return c;
    }

    /**
     * Disables the refresh button while scanning and posts a DispatchRunnable3 carrying the new
     * state to the main handler.
     */
    public final void setScanning(final boolean s) {
        if (s) {
            progressView.setVisibility(View.VISIBLE);
            progressView.show();
        } else {
            progressView.setVisibility(View.GONE);
            progressView.hide();
        }
        scanning = s;
        okButton.setEnabled(!s);
        handler.post(new DispatchRunnable3(this, s, (byte) 8));
    }


    @Override
    public final void dismiss() {
        {
            AppLogger.debugTagged("ScannerDialog", "Stopped.");
        }

        // The monitor of each results list is held while saving, so code that also synchronizes on
        // that list cannot run during the save.
        if (this.autoScan) {
            for (final Scanner2 c : this.scanners) {
                synchronized (c.results) {
                    Scanner2.saveResults(
                               c.getScannerName(),
                             c.results);
                }
            }
        }

        // Only scanners not yet interrupted are interrupted, and setScanning(false) then resets
        // the progress view and the button.
        if (scanning) {
            for (final Scanner2 c : this.scanners) {
                if (!c.isInterrupted()) {
                    c.interrupt();
                }
            }

            setScanning(false);
        }

        super.dismiss();
    }

    /**
     * When true, the dialog dismisses after the listener has handled the tapped entry.
     */
    public boolean closeOnItemClick = true;
    /** Shows the dialog even while the activity is stopped. */
    public boolean showAlways;

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
        if (listener != null) {
            try {
                // A failure in the listener is logged with its stack trace, and the dialog still
                // closes if closeOnItemClick is set.
                listener.onAction(this, (ListEntry) parent.getItemAtPosition(position));
            }
            catch (Throwable e)
            {
                AppLogger.errorFormat("ScannerDialog", "C", StringUtils2.toStackString(e));
            }
        }
        if (closeOnItemClick) {
            dismiss();
        }
    }

    @Override
    public final boolean onItemLongClick(final AdapterView<?> arg0, final View arg1, final int arg2, final long arg3) {
        if (listener != null) {
            try {
                ListEntry item = (ListEntry) arg0.getItemAtPosition(arg2);
            }
            catch (Throwable e)
            {
                AppLogger.errorFormat("ScannerDialog", "LC", StringUtils2.toStackString(e));
            }
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }

    @Override
    public final void show() {
        // While activity.inputShown is true the dialog is not shown unless showAlways is set.
        if (activity.inputShown && !showAlways) {
            return;
        }
        super.show();
        // A list filled from stored results is shown without a new scan; setScanning(false) only
        // sets the idle state of the progress view and the button.
        if (adapter.isEmpty()) {
            startScanning();
        } else {
            setScanning(false);
        }
    }
}

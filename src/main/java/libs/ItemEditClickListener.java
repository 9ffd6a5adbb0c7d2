/*
 * Handles a click on a list row. The view's tag is turned into an index into the scanner dialog's
 * adapter items, and when an entry exists there, a DispatchRunnable2 with code 28 is started on a
 * new WorkerThread with that entry kept in selectedItem.
 */
package libs;

import android.app.Activity;
import android.view.View;

public final class ItemEditClickListener implements View.OnClickListener {

    public final ScannerDialog host;
    public final Activity activity;
    public ListEntry selectedItem;

    public ItemEditClickListener(Activity activity, ScannerDialog host) {
        this.host = host;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Activity activity = this.activity;
        ScannerDialog host = this.host;
        java.lang.Object key;
        try {
            key = view.getTag();
            // A tag that is not an integer gives -1, so nothing runs. A null tag or an
            // out-of-range index throws instead, and the exception is only logged.
            int index = AppUtils4.parseIntOr(-1, key.toString());
            ListEntry item = null;
            this.selectedItem = null;
            if (index >= 0) {
                // The lookup holds the items list's monitor, so it cannot interleave with other
                // code that synchronizes on the same list.
                synchronized (host.adapter.items) {
                    item = this.selectedItem = (ListEntry) host.adapter.items.get(index);
                }
            }
            if (item != null) {
                DispatchRunnable2 task =
                        new DispatchRunnable2(this, host, activity, (byte) 28);
                new WorkerThread(task).start();
            }
        } catch (Throwable e) {
            AppLogger.errorFormat("Remnants", "EDIT", StringUtils2.throwableToString(e));
        }
    }
}

/*
 * Click handler that starts one ExportTask per file in items, each aimed at a sibling file named
 * with the current millisecond time and a dash before the original name. Before each task it
 * copies the six text fields into values slots 2 to 7, each of the three times into slots 8 to 10
 * unless it equals unsetValue, and the cover art bytes into slot 15 when the array has more than
 * 15 entries. The same values array object is passed to every task. Any exception stops the loop
 * and shows the "failed" toast.
 */
package libs;

import android.app.Activity;

import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditText;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLong;

public final class UploadClickListener implements android.view.View.OnClickListener {
    public final MiEditText toEdit;
    public final MiEditText ccEdit;
    public final MiEditText bccEdit;
    public final AtomicLong startTime;
    /**
     * Marks a time as not set; a time equal to it leaves its values slot unchanged.
     */
    public final long unsetValue;
    public final AtomicLong endTime;
    public final AtomicLong lastTime;
    /**
     * When its source is set, its bytes fill slot 15; when cleared is set instead, slot 15 is
     * emptied.
     */
    public final MediaHolder coverArt;
    public final MessageDialog session;
    public final Activity activity;
    public final ActionCallback2 sink;
    public final MiEditText fromEdit;
    public final FinishCallback finishCallback;
    public final HashSet items;
    /**
     * Needs at least 11 entries because slot 10 is written. A shorter array throws inside the loop
     * and ends in the "failed" toast.
     */
    public final Object[] values;
    public final MiEditText titleEdit;
    public final MiEditText bodyEdit;

    public UploadClickListener(MediaMetadataHelper helper, HashSet items,
                               Object[] values, MiEditText titleEdit, MiEditText fromEdit,
                               MiEditText bodyEdit, MiEditText toEdit, MiEditText ccEdit,
                               MiEditText bccEdit, AtomicLong startTime, long unsetValue,
                               AtomicLong endTime, AtomicLong lastTime, MediaHolder coverArt,
                               MessageDialog session, Activity activity,
                               ActionCallback2 sink, FinishCallback finishCallback) {
        this.items = items;
        this.values = values;
        this.titleEdit = titleEdit;
        this.fromEdit = fromEdit;
        this.bodyEdit = bodyEdit;
        this.toEdit = toEdit;
        this.ccEdit = ccEdit;
        this.bccEdit = bccEdit;
        this.startTime = startTime;
        this.unsetValue = unsetValue;
        this.endTime = endTime;
        this.lastTime = lastTime;
        this.coverArt = coverArt;
        this.session = session;
        this.activity = activity;
        this.sink = sink;
        this.finishCallback = finishCallback;
    }

    @Override
    public final void onClick(android.view.View view) {
        HashSet items = this.items;
        Object[] values = this.values;
        MiEditText titleEdit = this.titleEdit;
        MiEditText fromEdit = this.fromEdit;
        MiEditText bodyEdit = this.bodyEdit;
        MiEditText toEdit = this.toEdit;
        MiEditText ccEdit = this.ccEdit;
        MiEditText bccEdit = this.bccEdit;
        AtomicLong startTime = this.startTime;
        AtomicLong endTime = this.endTime;
        AtomicLong lastTime = this.lastTime;
        MediaHolder coverArt = this.coverArt;
        MessageDialog session = this.session;
        Activity activity = this.activity;
        ActionCallback2 sink = this.sink;
        FinishCallback finishCallback = this.finishCallback;
        try {
            Iterator iterator = items.iterator();
            while (true) {
                FileEntry7 fileEntry;
                if (!iterator.hasNext()) {
                    return;
                }
                fileEntry = (FileEntry7) iterator.next();
                // Keeps the source's folder and storage: with song.mp3 at time 1234, the target
                // becomes 1234-song.mp3.
                FileEntry7 target = FileEntry7.create(StringUtils.joinPath(fileEntry.getParentPath(), System.currentTimeMillis() + "-" + fileEntry.getName()), "", fileEntry.getStorage(), false);
                // The fields are read again for each file, and concatenating with "" turns each
                // Editable into a String.
                values[2] = "" + titleEdit.getText();
                values[3] = "" + fromEdit.getText();
                values[4] = "" + bodyEdit.getText();
                values[5] = "" + toEdit.getText();
                values[6] = "" + ccEdit.getText();
                values[7] = "" + bccEdit.getText();
                long startValue = startTime.get();
                long unset = unsetValue;
                if (startValue != unset) {
                    values[8] = new Date(startTime.get());
                }
                if (endTime.get() != unset) {
                    values[9] = new Date(endTime.get());
                }
                if (lastTime.get() != unset) {
                    values[10] = new Date(lastTime.get());
                }
                // Slot 15 is used only when values has more than 15 entries.
                if (values.length > 15) {
                    if (coverArt.source != null) {
                        try {
                            // Reads the whole stream, sized by source.size() cast to int; on
                            // failure it logs the error and empties the slot.
                            values[15] = ThreadUtils.readAll(coverArt.source.openStream(0L), (int) coverArt.source.size());
                        } catch (Throwable th) {
                            AppLogger.errorFormat("META_HELPER", "ART", StringUtils.describe(th));
                            values[15] = null;
                        }
                    } else if (coverArt.cleared) {
                        values[15] = null;
                    }
                }
                // The target goes first and the source entry second; startWaiting is called once
                // per file inside this loop.
                TaskRunner.startWaiting(activity, true, true, new ExportTask(target, fileEntry, sink, values, activity, finishCallback, session, (byte) 1));
            }
        } catch (Throwable error) {
            ToastUtils.hide();
            ToastUtils.show(R.string.failed);
        }
    }
}

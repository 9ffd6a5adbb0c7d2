/*
 * Click handler for an export form. It walks a set of FileEntry7 items and, for each one, creates
 * a new entry in the same parent whose name is the current time followed by the original name. It
 * copies the title, the optional start and end times and six text fields into a shared values
 * array, then queues one ExportTask per item on TaskRunner. Any exception stops the loop and shows
 * a failure toast, while a set walked to the end returns without one.
 */
package libs;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditText;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLong;

public final class ExportClickListener implements View.OnClickListener {
   /**
    * Items to export; each element is cast to FileEntry7, so an element of any other type ends the
    * loop with the failure toast.
    */
   public final HashSet entries;
   /**
    * Argument array shared by every task started from one click; onClick writes only indices 3 to
    * 11 and leaves the other slots as the caller set them.
    */
   public final Object[] values;
   public final MiEditText titleField;
   public final AtomicLong startTime;
   /**
    * Sentinel compared with startTime and endTime; a time equal to it means none was chosen, and
    * its slot is then not written.
    */
   public final long unsetTime;
   public final AtomicLong endTime;
   public final MiEditText fieldA;
   public final MiEditText fieldB;
   public final MiEditText fieldC;
   public final MiEditText fieldD;
   public final MiEditText fieldE;
   public final MiEditText fieldF;
   public final MessageDialog dialog;
   public final Activity activity;
   public final ActionCallback2 sink;
   public final FinishCallback reporter;

   public ExportClickListener(
      MediaMetadataHelper owner,
      HashSet entries,
      Object[] values,
      MiEditText titleField,
      AtomicLong startTime,
      long unsetTime,
      AtomicLong endTime,
      MiEditText fieldA,
      MiEditText fieldB,
      MiEditText fieldC,
      MiEditText fieldD,
      MiEditText fieldE,
      MiEditText fieldF,
      MessageDialog dialog,
      Activity activity,
      ActionCallback2 sink,
      FinishCallback reporter
   ) {
      this.entries = entries;
      this.values = values;
      this.titleField = titleField;
      this.startTime = startTime;
      this.unsetTime = unsetTime;
      this.endTime = endTime;
      this.fieldA = fieldA;
      this.fieldB = fieldB;
      this.fieldC = fieldC;
      this.fieldD = fieldD;
      this.fieldE = fieldE;
      this.fieldF = fieldF;
      this.dialog = dialog;
      this.activity = activity;
      this.sink = sink;
      this.reporter = reporter;
   }

   // For each selected entry, builds a timestamped entry beside it and hands both,
   // together with the form values, to a background task.
   @Override
   public final void onClick(View view) {
      HashSet entrySet = this.entries;
      Object[] values = this.values;
      EditText titleField = this.titleField;
      AtomicLong startTime = this.startTime;
      AtomicLong endTime = this.endTime;
      EditText fieldA = this.fieldA;
      EditText fieldB = this.fieldB;
      EditText fieldC = this.fieldC;
      EditText fieldD = this.fieldD;
      EditText fieldE = this.fieldE;
      EditText fieldF = this.fieldF;
      MessageDialog dialog = this.dialog;
      Activity activity = this.activity;
      ActionCallback2 sink = this.sink;
      FinishCallback reporter = this.reporter;

      // Every caught failure below, including one from creating the iterator, breaks out of this
      // block to the toast; the only quiet exit is the return when the iterator runs out.
      iterate: {
         Iterator iterator;
         try {
            iterator = entrySet.iterator();
         } catch (Throwable e) {
            break iterate;
         }

         while(true) {
            String targetPath;
            FileEntry7 entry;
            FileEntry7 target;
            long start;
            try {
               if (!iterator.hasNext()) {
                  return;
               }

               entry = (FileEntry7)iterator.next();
               // The new name prefixes the millisecond clock, so an entry named a.txt read at time
               // 1000 becomes 1000-a.txt under the same parent path.
               targetPath = StringUtils2.joinPath(entry.getParentPath(), System.currentTimeMillis() + "-" + entry.getName());
               target = FileEntry7.create(targetPath, "", entry.getFileSystem(), entry.isDirectory());
               values[3] = "" + titleField.getText();
               start = startTime.get();
            } catch (Throwable e) {
               break;
            }

            // When a time equals the sentinel, slot 4 or 5 is left holding whatever the array
            // already had there.
            long unset = this.unsetTime;
            if (start != unset) {
               try {
                  // Calendar.getInstance uses the default time zone and locale, so the stored
                  // Calendar follows the device settings.
                  Calendar startCalendar = Calendar.getInstance();
                  startCalendar.setTimeInMillis(startTime.get());
                  values[4] = startCalendar;
               } catch (Throwable e) {
                  break;
               }
            }

            try {
               if (endTime.get() != unset) {
                  Calendar endCalendar = Calendar.getInstance();
                  endCalendar.setTimeInMillis(endTime.get());
                  values[5] = endCalendar;
               }

               values[6] = "" + fieldA.getText();
               values[7] = "" + fieldB.getText();
               values[8] = "" + fieldC.getText();
               values[9] = "" + fieldD.getText();
               values[10] = "" + fieldE.getText();
               values[11] = "" + fieldF.getText();
               // Each ExportTask receives this same values array instance, which the next
               // iteration overwrites in place.
               TaskRunner.startWaiting(activity, true, true, new ExportTask(target, entry, sink, values, activity, reporter, dialog, (byte)0));
            } catch (Throwable e) {
               break;
            }
         }
      }

      // Reached on any caught failure; tasks already queued for earlier entries are not cancelled
      // here.
      ToastUtils.clear();
      ToastUtils.show(R.string.failed);
   }
}

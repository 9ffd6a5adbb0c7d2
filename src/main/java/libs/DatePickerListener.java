/*
 * Handles a date chosen in a date picker dialog. It writes the picked year, month and day into a
 * shared Calendar, then shows that date in the text field. When LocaleHelper.persian is set the
 * date is shown in DateFormatter's long form, and otherwise through the given SimpleDateFormat.
 * Any error is logged instead of thrown.
 */
package libs;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import com.fenbemex.widgets.MiEditText;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class DatePickerListener implements DatePickerDialog.OnDateSetListener {

   /**
    * Changed in place on each pick, so hour, minute and the other fields already in it are kept.
    */
   public final Calendar calendar;
   public final SimpleDateFormat dateFormat;

   public final MiEditText dateField;

   public DatePickerListener(final Calendar calendar, final SimpleDateFormat dateFormat, final MiEditText dateField) {
      this.calendar = calendar;
      this.dateFormat = dateFormat;
      this.dateField = dateField;
   }

   @Override
   public final void onDateSet(final DatePicker datePicker, final int year, final int month, final int dayOfMonth) {
      final Calendar calendar = this.calendar;
      final Format dateFormat = this.dateFormat;
      final TextView dateField = this.dateField;
      try {
         // set date value to Calendar class to datePicker values
         calendar.set(Calendar.YEAR, year);
         // The month from DatePicker is zero-based, the same as Calendar.MONTH, so it is stored
         // unchanged.
         calendar.set(Calendar.MONTH, month);
         calendar.set(Calendar.DATE, dayOfMonth);

         // set date to textField
         dateField.setText(LocaleHelper.persian ? new DateFormatter(calendar.getTimeInMillis()).displayLongDate() : dateFormat.format(Long.valueOf(calendar.getTimeInMillis())));
      } catch (final Throwable th) {
         AppLogger.errorFormat("DATE_PICKER", "DATE", libs.StringUtils2.stackTrace(th));
      }
   }
}

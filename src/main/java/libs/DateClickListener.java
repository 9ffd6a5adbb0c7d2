package libs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A tapped date row: asks for a date and then a time, keeps the result in the shared value and
 * shows it in the row. The metadata editor's rows (kinds 2 to 7) and the task scheduler's time
 * (kind 0) and "older than" filter (kind 1, where 0 means none) use it.
 */
public final class DateClickListener implements View.OnClickListener, DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {
    public final Activity activity;
    public final AtomicLong value;
    public final TextView view;
    public final byte kind;
    public final Calendar calendar = Calendar.getInstance();

    /** A date of the metadata editor; owner is the metadata helper that opened it. */
    public DateClickListener(MediaMetadataHelper owner, Activity activity, AtomicLong value, TextView view, byte kind) {
        this.activity = activity;
        this.value = value;
        this.view = view;
        this.kind = kind;
    }

    /** The scheduler's "older than" filter. */
    public DateClickListener(AtomicLong value, Activity activity, TextView view) {
        this(null, activity, value, view, (byte) 1);
    }

    /** The scheduler's start time. */
    public DateClickListener(Activity activity, AtomicLong value, TextView view) {
        this(null, activity, value, view, (byte) 0);
    }

    @Override
    public final void onClick(View v) {
        long current = value.get();
        calendar.setTimeInMillis(current > 0L ? current : System.currentTimeMillis());
        new DatePickerDialog(activity, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public final void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
        calendar.set(year, month, dayOfMonth);
        new TimePickerDialog(activity, this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

    @Override
    public final void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        value.set(calendar.getTimeInMillis());
        view.setText(LocaleHelper.formatSmartDate(value.get(), true, true));
    }
}

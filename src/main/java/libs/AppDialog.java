package libs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;

import java.util.Calendar;

/**
 * The date picker of the search and file info dialogs. The chosen day keeps the time of day of
 * millis; onSet receives it as one Long. With a clear label and an onClear callback, a third
 * button calls onClear instead. setAll is handed on to onSet after the time, for callers that
 * can apply the date to several files.
 */
public final class AppDialog {
	private AppDialog() {
	}

	public static void showDatePicker(Activity activity, int titleRes, long millis, final VarargsPredicate onSet,
			final VarargsPredicate onClear, int clearRes, final boolean setAll) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		DatePickerDialog dialog = new DatePickerDialog(activity, (picker, year, month, day) -> {
			calendar.set(year, month, day);
			if (onSet != null) {
				onSet.test(calendar.getTimeInMillis(), setAll);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dialog.setTitle(LocaleHelper.getString(titleRes));
		if (onClear != null && clearRes != 0) {
			dialog.setButton(DialogInterface.BUTTON_NEUTRAL, LocaleHelper.getString(clearRes), (d, which) -> onClear.test());
		}
		dialog.show();
	}
}

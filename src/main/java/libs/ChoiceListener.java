package libs;

import android.widget.EditText;

import com.fenbemex.activities.LocalizeActivity;

import java.util.ArrayList;

/**
 * The update button of the localizer's row dialog: the last field holds the edited value, which
 * is stored under the row's key (values[0]). A changed value marks the activity as changed and
 * rebuilds the table; the dialog is closed either way.
 */
public final class ChoiceListener implements android.view.View.OnClickListener {
	public final LocalizeActivity activity;
	public final boolean insert;
	public final Object[] values;
	public final int fieldCount;
	public final MessageDialog dialog;

	public ChoiceListener(LocalizeActivity activity, boolean insert, Object[] values, int fieldCount, MessageDialog dialog) {
		this.activity = activity;
		this.insert = insert;
		this.values = values;
		this.fieldCount = fieldCount;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(android.view.View view) {
		ArrayList<EditText> fields = dialog.getEditTexts();
		if (fields.size() >= fieldCount && values.length > 0) {
			String key = (String) values[0];
			String value = fields.get(fieldCount - 1).getText().toString();
			Object old = fieldCount - 1 < values.length ? values[fieldCount - 1] : null;
			if (!value.equals(old == null ? "" : old.toString())) {
				synchronized (activity.defaultValues) {
					activity.defaultValues.put(key, value);
				}
				activity.hasChanges = true;
				activity.refreshAdapter();
			}
		}
		dialog.dismiss();
	}
}

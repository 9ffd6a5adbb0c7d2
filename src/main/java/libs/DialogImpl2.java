package libs;

import android.view.View;

/**
 * The date picker callbacks of the search dialog's date fields: kind 0 stores the picked time
 * (args[0], a Long) in the field, kind 1 clears the field.
 */
public final class DialogImpl2 implements VarargsPredicate {
	public final ActionHandler dialog;
	public final View field;
	public final byte kind;

	public DialogImpl2(ActionHandler dialog, View field, byte kind) {
		this.dialog = dialog;
		this.field = field;
		this.kind = kind;
	}

	@Override
	public final boolean test(Object... args) {
		if (kind == 0) {
			dialog.setDateTag(field, args);
		} else {
			dialog.clearDate(field);
		}
		return true;
	}
}

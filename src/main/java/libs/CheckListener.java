package libs;

import android.widget.CompoundButton;

import com.fenbemex.activities.SQLiteEditorActivity;

/**
 * Check-box listeners of the editor dialogs. Kind 0 is the NOT NULL box of the SQLite editor's
 * column dialog: SQLite adds a NOT NULL column only with a default value, so checking it moves
 * the focus to an empty default-value field.
 */
public final class CheckListener implements CompoundButton.OnCheckedChangeListener {
	public final Object target;
	public final byte kind;

	public CheckListener(Object target, byte kind) {
		this.target = target;
		this.kind = kind;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		if (this.kind == 0) {
			android.widget.EditText defaultValue = ((SQLiteEditorActivity) this.target).defaultValueEdit;
			if (checked && defaultValue != null && defaultValue.isEnabled() && defaultValue.length() == 0) {
				defaultValue.requestFocus();
			}
		}
	}
}

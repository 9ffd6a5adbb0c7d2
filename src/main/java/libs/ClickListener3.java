package libs;

import android.view.View;

/**
 * Clicks of the search dialog: kind 2 is a date field (before / after), which opens the date
 * picker for that field.
 */
public final class ClickListener3 implements View.OnClickListener {
	public final ActionHandler dialog;
	public final byte kind;

	public ClickListener3(ActionHandler dialog, byte kind) {
		this.dialog = dialog;
		this.kind = kind;
	}

	@Override
	public final void onClick(View view) {
		switch (kind) {
			case 2:
				dialog.pickDate(view);
				break;
		}
	}
}

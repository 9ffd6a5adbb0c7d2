package libs;

import android.view.View;

// Mode 0 passes the arguments on with the view, any other mode only the view.
public final class ClickDispatcher implements VarargsPredicate {

	public final byte $id;
	public final ActionHandler dialog;
	public final View view;

	public ClickDispatcher(ActionHandler dialog, View view, byte id) {
		$id = id;
		this.dialog = dialog;
		this.view = view;
	}

	@Override
	public final boolean test(Object[] obj) {
		switch($id) {
			case 0:
				dialog.setDateTag(view, obj);
				return true;
			default:
				dialog.clearDate(view);
				return true;
		}
	}
}

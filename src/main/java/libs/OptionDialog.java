package libs;

import android.content.Context;

public class OptionDialog extends BaseDialog {
	public OptionDialog(Context context, String title, String footer) {
		this(context, title, footer, ResourceIds.dialog_browse);
	}

	public OptionDialog(Context context, String title, String footer, int layout) {
		super(context, true, true);
	}
}

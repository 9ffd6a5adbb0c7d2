package libs;

import android.content.Context;

public class SearchDialog extends BaseDialog {
	public SearchDialog(Context context) {
		super(context, true, true);
	}
}

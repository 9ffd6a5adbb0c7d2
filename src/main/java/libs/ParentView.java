package libs;

import android.content.Context;
import android.view.ViewGroup;

public class ParentView extends ViewGroup {
	public ParentView(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}

package libs;

import android.content.Context;
import android.view.ViewGroup;

public class SlidingPanelHost extends ViewGroup {
	public SlidingPanelHost(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}

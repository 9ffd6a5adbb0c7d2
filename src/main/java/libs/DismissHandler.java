package libs;

import android.content.DialogInterface;

public final class DismissHandler implements DialogInterface.OnDismissListener {
	public final int action;
	public final SearchListener callback;

	public DismissHandler(int action, SearchListener callback) {
		this.action = action;
		this.callback = callback;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		// Only action 2 reacts; other actions and a null callback do nothing.
		switch (action) {
			case 2:
				// Target must be a BrowseDrawerController and items a Set, otherwise the casts
				// throw.
				SearchListener searchListener = callback;
				if (searchListener != null) {
					((BrowseDrawerController) searchListener.target).updateSelection((java.util.Set) searchListener.items);
					break;
				} else {
					return;
				}
		}
	}
}

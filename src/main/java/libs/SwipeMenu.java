package libs;

import android.content.Context;

import java.util.ArrayList;

/** The buttons (IconEntry2 items) of one row's swipe menu, from which a ButtonBar is built. */
public final class SwipeMenu {
	public final Context context;
	public final ArrayList items = new ArrayList();

	public SwipeMenu(Context context) {
		this.context = context;
	}
}

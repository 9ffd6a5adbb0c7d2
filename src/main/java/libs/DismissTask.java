package libs;

import android.widget.PopupWindow;

/**
 * Run by PopupTouchListener 250 ms after a press inside a popup: when the list holds more items
 * than it shows, the popup stops making room for the input method and is laid out again, so the
 * list can use the full height.
 */
public final class DismissTask implements Runnable {
	public final PopupHolder owner;

	public DismissTask(PopupHolder owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		PopupHolder holder = owner;
		FocusableListView listView = holder.listView;
		if (listView != null && listView.getCount() > listView.getChildCount()) {
			holder.popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
			holder.show();
		}
	}
}

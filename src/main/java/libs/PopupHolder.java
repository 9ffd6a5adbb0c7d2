package libs;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

/**
 * The window of a ListPopup: a PopupWindow showing a FocusableListView under (or above) an
 * anchor view, sized to its items and to the room on screen.
 */
public final class PopupHolder {
	public final Context context;
	public final PopupWindow popupWindow;
	public final Handler handler = new Handler(Looper.getMainLooper());
	public final DismissTask dismissTask = new DismissTask(this);
	public FocusableListView listView;
	public ListAdapter adapter;
	public CursorObserver observer;
	public AdapterView.OnItemClickListener itemClickListener;
	public AdapterView.OnItemLongClickListener itemLongClickListener;
	/** Modal: the popup takes focus and its list doesn't take it over. */
	public boolean inputMethodEnabled;
	/** The padding of the popup's background. */
	public Rect anchorRect;
	public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
	public int horizontalOffset;
	public int verticalOffset;
	/** Whether verticalOffset was set; when not, the popup sits right at the anchor. */
	public boolean positioned;
	public View anchorView;

	public PopupHolder(Context context) {
		this.context = context;
		popupWindow = new PopupWindow(context);
	}

	public final void dismiss() {
		popupWindow.dismiss();
		popupWindow.setContentView(null);
		listView = null;
		handler.removeCallbacks(dismissTask);
	}

	public final void show() {
		View anchor = anchorView;
		if (anchor == null) {
			return;
		}
		FocusableListView list = listView;
		if (list == null) {
			list = new FocusableListView(context, !inputMethodEnabled);
			list.setAdapter(adapter);
			list.setOnItemClickListener(itemClickListener);
			list.setOnItemLongClickListener(itemLongClickListener);
			list.setFocusable(true);
			list.setFocusableInTouchMode(true);
			listView = list;
			popupWindow.setContentView(list);
		}
		Rect padding = anchorRect != null ? anchorRect : new Rect();
		int yOffset = positioned ? verticalOffset : 0;
		int windowWidth = width > 0 ? width : anchor.getWidth();
		int available = popupWindow.getMaxAvailableHeight(anchor, yOffset) - padding.top - padding.bottom;
		list.measure(MeasureSpec.makeMeasureSpec(Math.max(0, windowWidth - padding.left - padding.right), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(Math.max(0, available), MeasureSpec.AT_MOST));
		int windowHeight = list.getMeasuredHeight() + padding.top + padding.bottom;
		popupWindow.setTouchInterceptor(new PopupTouchListener(this));
		if (popupWindow.isShowing()) {
			popupWindow.update(anchor, horizontalOffset, yOffset, windowWidth, windowHeight);
		} else {
			popupWindow.setWidth(windowWidth);
			popupWindow.setHeight(windowHeight);
			popupWindow.showAsDropDown(anchor, horizontalOffset, yOffset);
			list.setSelection(-1);
		}
	}
}

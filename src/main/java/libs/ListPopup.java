/*
 * Shows an adapter-backed menu in a PopupHolder next to an anchor view. measureContent sets
 * popupWidth to the widest item, with a time cap, and connects the adapter to the holder and its
 * list view. show then clamps that width to the screen and the anchor, picks the side to open on
 * from the anchor's height on screen, offsets the window by the shadow padding, and shows it. Call
 * setAdapter or measureContent before show, since show starts from popupWidth. backgroundPadding
 * is read once from the shadow drawable and used in every placement.
 */
package libs;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.fenbemex.AppImpl;

public final class ListPopup {

	/**
	 * Parent passed to getView while measuring; created on first use and reused.
	 */
	public FrameLayout measureContainer;
	/**
	 * Widest measured item width; show clamps it and adds padding to get the window width.
	 */
	public int popupWidth;
	/**
	 * The window's own animation style, captured so show can use it when animations are on.
	 */
	public final int animationStyle;
	public final PopupHolder popup;
	/**
	 * Padding of the shadow drawable; stays all zero if the window has no background.
	 */
	public final Rect backgroundPadding = new Rect();
	/**
	 * Run at the start of every show that has a non-null anchor.
	 */
	public DismissCallback dismissCallback;
	public DismissCallback onDismissListener;

	public ListPopup(Context context) {
		popup = new PopupHolder(context);

		Drawable shadow = ThemeUtils.getDrawable(IconRes.bg_popup_shadow, false, false);
		PopupWindow popupWindow = popup.popupWindow;
		popupWindow.setBackgroundDrawable(shadow);
		Drawable background = popupWindow.getBackground();
		if (background != null) {
			background.getPadding(backgroundPadding);
		}

		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		popup.inputMethodEnabled = true;
		popupWindow.setFocusable(true);
		popupWindow.setOnDismissListener(new PopupDismissHandler(this, (byte) 1));
		this.animationStyle = popupWindow.getAnimationStyle();
	}

	public final void dismiss() {
		popup.dismiss();
	}

	public final boolean isShowing() {
		return popup.popupWindow.isShowing();
	}

	/**
	 * Stores the listener so a list view made later can get it, sets it on the current list view
	 * if one exists, and clears any long-click listener.
	 */
	public final void setItemClickListener(AdapterView.OnItemClickListener listener) {
		PopupHolder popup = this.popup;
		popup.itemClickListener = listener;
		AdapterView<?> popupHolder = popup.listView;
		if (popupHolder != null) {
			popupHolder.setOnItemClickListener(listener);
		}

		popup.itemLongClickListener = null;
		popupHolder = popup.listView;
		if (popupHolder != null) {
			popupHolder.setOnItemLongClickListener(null);
		}
	}

	public final void setAdapter(MenuItemAdapter adapter) {

		// Starts from width 0, so the widest item alone sets the width.
		measureContent(adapter, 0);
	}

	public final void measureContent(MenuItemAdapter adapter, int measuredWidth) {
		int currentWidth = measuredWidth;
		adapter.menuType = 2;
		PopupHolder popup = this.popup;
		Context context = popup.context;
		// Unspecified specs let each item report its natural width.
		int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		long startTime = System.currentTimeMillis();
		int count = adapter.getCount();
		int lastViewType = 0;

		View itemView = null;
		for (int i = 0; i < count; i++) {
			// The recycled view is dropped when the view type changes, so getView never receives a
			// view made for another type.
			int viewType = adapter.getItemViewType(i);
			if (viewType != lastViewType) {
				itemView = null;
				lastViewType = viewType;
			}
			FrameLayout view = this.measureContainer;
			if (view == null) {
				view = new FrameLayout(context);
				this.measureContainer = view;
			}
			itemView = adapter.getView(i, itemView, view);
			itemView.measure(widthSpec, heightSpec);
			int itemWidth = itemView.getMeasuredWidth();
			currentWidth = Math.max(currentWidth, itemWidth);
			// Stop measuring long lists after 70 ms and fall back to a minimum width
			if (i % 5 == 0 && System.currentTimeMillis() - startTime > 70) {
				// The clock is read only at i = 0, 5, 10 and so on, so up to four more items may
				// be measured after the limit passes; the floor is 13 times DisplayUtils.size10.
				int minWidth = DisplayUtils.size10 * 13;
				currentWidth = Math.max(currentWidth, minWidth);
				break;
			}
		}
		this.popupWidth = currentWidth;
		// The observer is made once and reused; before the adapter is swapped it is unregistered
		// from the old one, so the old adapter stops notifying this popup.
		CursorObserver observer = popup.observer;
		if (observer == null) {
			observer = new CursorObserver(popup, (byte) 0);
			popup.observer = observer;
		} else {
			Adapter oldAdapter = popup.adapter;
			if (oldAdapter != null) {
				oldAdapter.unregisterDataSetObserver(observer);
			}
		}
		popup.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(popup.observer);
		}
		FocusableListView listView = popup.listView;
		if (listView != null) {
			listView.inLayout = true;
			listView.setAdapter(popup.adapter);
			popup.listView.inLayout = false;
		}
		adapter.notifyDataSetChanged();
	}

	public final void show(View anchorView) {
		// A null anchor makes show do nothing.
		if (anchorView != null) {
			DismissCallback callback = this.dismissCallback;
			if (callback != null) {
				callback.onDismiss();
			}
			Point screenSize = DisplayUtils.getOrientedSize();
			// Width is capped to the screen minus horizontal padding, then raised to at least the
			// anchor width; e.g. screen 1080, padding 10 and 10, measured 1200 and anchor 300 give
			// 1060.
			this.popupWidth = Math.min(this.popupWidth, screenSize.x - this.backgroundPadding.left - this.backgroundPadding.right);
			this.popupWidth = Math.max(anchorView.getWidth(), this.popupWidth);
			// With animations off in storage, android.R.style.Animation is used instead of the
			// captured style.
			final int effectiveAnimationStyle = AppImpl.storage.isAnimations() ? this.animationStyle : android.R.style.Animation;
			PopupHolder popup = this.popup;
			popup.popupWindow.setAnimationStyle(effectiveAnimationStyle);
			int popupWidth = this.popupWidth;
			popup.anchorRect = this.backgroundPadding;
			// The window width puts the shadow padding back on both sides.
			popup.width = popupWidth + this.backgroundPadding.left + this.backgroundPadding.right;
			int[] location = new int[2];
			anchorView.getLocationInWindow(location);
			final int point = location[0];
			boolean isUp;
			// An anchor whose top is in the lower half of the screen sets isUp.
			if (location[1] > screenSize.y / 2)
				isUp = true;
			else
				isUp = false;
			// Centres the popup on the anchor, shifted left by the left padding; e.g. width 500,
			// anchor 300 and padding 10 give -110. If that would start left of window x 0, the
			// offset is set so the popup starts exactly at 0.
			int horizontalOffset = -((this.popupWidth - anchorView.getWidth()) / 2) - this.backgroundPadding.left;
			if (point >= 0 && point + horizontalOffset < 0) {
				horizontalOffset = -point;
			}
			popup.horizontalOffset = horizontalOffset;
			int verticalOffset;
			if (FeatureFlags2.isModernLayout()) {
				// Upward placement offsets by the bottom padding, downward by minus the top
				// padding.
				int checkedHeightOffset;
				if (isUp)
					checkedHeightOffset = this.backgroundPadding.bottom;
				else
					checkedHeightOffset = -this.backgroundPadding.top;

				// With the menu overlapping its anchor the popup moves a further anchor height up or down.
				if (ThemeUtils.menuOverlapAnchor) {
					checkedHeightOffset += (isUp ? 1 : -1) * anchorView.getHeight();
				}

				verticalOffset = checkedHeightOffset;
			} else {
				// The legacy path negates the padding in both directions, e.g. bottom padding 12
				// with isUp gives -12.
				verticalOffset = -(isUp ? this.backgroundPadding.bottom : this.backgroundPadding.top);
				if (ThemeUtils.menuOverlapAnchor) {
					// Here overlapping the anchor replaces the padding offset instead of adding to it.
					verticalOffset = -anchorView.getHeight();
				}
			}
			popup.verticalOffset = verticalOffset;
			popup.positioned = true;
			ToastUtils.cancelToasts();
			popup.anchorView = anchorView;

			popup.show();

			// Anchors that are image views are set selected.
			if (anchorView instanceof ImageView) {
				anchorView.setSelected(true);
			}
		}
	}

}

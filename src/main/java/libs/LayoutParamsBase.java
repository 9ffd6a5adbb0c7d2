package libs;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Layout params of a {@link ParentView} child: the holder bound to it, the space its decorations
 * take around it, and whether it must be laid out or rebound again.
 */
public class LayoutParamsBase extends ViewGroup.MarginLayoutParams {
	public ViewHolder holder;
	public final Rect decorInsets = new Rect();
	/**
	 * Set when the item's position changed, so the next layout pass places it again.
	 */
	public boolean needsLayout = true;
	/**
	 * Set when the item's data changed, so it is bound again before it is shown.
	 */
	public boolean needsUpdate;

	public LayoutParamsBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LayoutParamsBase(int width, int height) {
		super(width, height);
	}

	public LayoutParamsBase(ViewGroup.MarginLayoutParams source) {
		super(source);
	}

	public LayoutParamsBase(ViewGroup.LayoutParams source) {
		super(source);
	}
}

package libs;

import android.view.MotionEvent;

/**
 * Reads the parts of a MotionEvent that the editor and gesture code need.
 */
public final class MotionActions {
	public static final MotionActionsImpl impl = new MotionActionsImpl();

	private MotionActions() {
	}

	public static int getActionMasked(MotionEvent event) {
		return event.getAction() & MotionEvent.ACTION_MASK;
	}

	/** The index of the pointer that went down or up in a POINTER_DOWN or POINTER_UP event. */
	public static int getActionIndex(MotionEvent event) {
		return (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	}
}

package libs;

import android.view.MotionEvent;

/**
 * Axis reads of MotionActions (the scroll wheel's AXIS_VSCROLL 9 and AXIS_HSCROLL 10).
 */
public class MotionActionsImpl {
	public float getAxisValue(MotionEvent event, int axis) {
		return event.getAxisValue(axis);
	}
}

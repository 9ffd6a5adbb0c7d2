package libs;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Feeds a view's touch events to a gesture detector and leaves them to the view's own handling
 * too (kind 0, the CodeWebView).
 */
public final class GestureTouchListener implements View.OnTouchListener {
	public final View view;
	public final GestureDetector detector;
	public final byte kind;

	public GestureTouchListener(View view, GestureDetector detector, byte kind) {
		this.view = view;
		this.detector = detector;
		this.kind = kind;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		detector.onTouchEvent(event);
		return false;
	}
}

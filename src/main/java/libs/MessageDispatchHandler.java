package libs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs GestureTracker's timed steps: message 1 (tap timeout) shows the press, 2 the long press
 * and 3 (double-tap timeout) confirms a single tap.
 */
public final class MessageDispatchHandler extends Handler {
	public final GestureTracker tracker;

	public MessageDispatchHandler(GestureTracker tracker) {
		super(Looper.getMainLooper());
		this.tracker = tracker;
	}

	@Override
	public final void handleMessage(Message msg) {
		GestureTracker tracker = this.tracker;
		switch (msg.what) {
			case 1:
				tracker.listener.onShowPress(tracker.currentDownEvent);
				break;
			case 2:
				// The up that ends a long press is not a tap.
				removeMessages(3);
				tracker.deferredTap = false;
				tracker.ignoreNextUp = true;
				tracker.listener.onLongPress(tracker.currentDownEvent);
				break;
			case 3:
				if (tracker.doubleTapListener != null) {
					// While the finger is still down the confirmation waits for the up.
					if (!tracker.shouldShowPress) {
						tracker.doubleTapListener.onSingleTapConfirmed(tracker.currentDownEvent);
					} else {
						tracker.deferredTap = true;
					}
				}
				break;
			default:
				throw new RuntimeException("Unknown message " + msg);
		}
	}
}

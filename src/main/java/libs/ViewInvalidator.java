/*
 * Fades one of two scroll indicators, chosen by kind: 0 drives a FastScroller and any other kind a
 * ScrollInfo. The first run puts the target in its fading state (4 or 5) and records startTime and
 * a duration of 200 or 250 ms. Later runs invalidate the view while getAlpha is above zero; for a
 * FastScroller the first run does this too. Once the alpha reaches zero, the state is set to 0.
 */
package libs;

import android.os.SystemClock;

public final class ViewInvalidator implements Runnable {
	public final byte kind;
	public final Object view;
	public int duration;
	public long startTime;

	public ViewInvalidator(Object view, byte i) {
		this.kind = i;
		this.view = view;
	}

	// Alpha that fades linearly to zero over the duration once the fading state is reached.
	public final int getAlpha() {
		byte b = this.kind;
		Object obj = this.view;
		int i = 0;
		long uptimeMillis;
		switch (b) {
			case 0:
				if (((FastScroller) obj).state != 4) {
					// Outside the fading state the alpha stays at full strength, 208 here and 200
					// for ScrollInfo.
					return 208;
				}
				uptimeMillis = SystemClock.uptimeMillis();
				if (uptimeMillis <= ((long) this.duration) + this.startTime) {
					// With duration 200 and 100 ms elapsed, this gives 208 - 208*100/200 = 104.
					// Past the end, i stays 0.
					i = (int) (208 - (((208 * (uptimeMillis - this.startTime)) / ((long) this.duration))));
				}
				return i;
			default:
				if (((ScrollInfo) obj).state != 5) {
					return 200;
				}
				uptimeMillis = SystemClock.uptimeMillis();
				if (uptimeMillis <= ((long) this.duration) + this.startTime) {
					i = (int) (200 - (((200 * (uptimeMillis - this.startTime)) / ((long) this.duration))));
				}
				return i;
		}
	}

	@Override
	public final void run() {
		byte b = this.kind;
		Object obj = this.view;
		switch (b) {
			case 0:
				FastScroller fastScroller = (FastScroller) obj;
				if (fastScroller.state != 4) {
					this.duration = 200;
					this.startTime = SystemClock.uptimeMillis();
					fastScroller.setState(4);
				}
				if (getAlpha() > 0) {
					fastScroller.listView.invalidate();
					return;
				} else {
					fastScroller.setState(0);
					return;
				}
			default:
				ScrollInfo scrollInfo = (ScrollInfo) obj;
				if (scrollInfo.state != 5) {
					this.duration = 250;
					this.startTime = SystemClock.uptimeMillis();
					scrollInfo.setState(5);
					return;
				} else if (getAlpha() > 0) {
					scrollInfo.view.invalidate();
					return;
				} else {
					scrollInfo.setState(0);
					return;
				}
		}
	}
}

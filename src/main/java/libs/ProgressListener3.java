/*
 * Forwards a progress-finished callback to an optional ListenerHolder; a mode byte picks the
 * branch.
 */
package libs;

import com.fenbemex.ProgressListener;

public final class ProgressListener3 extends ProgressListener {

	public final byte mode;

	public final ListenerHolder target;

	public ProgressListener3(ListenerHolder target, byte mode) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final void onProgressFi(FileEntry7 path) {

		switch (mode) {

			// Every mode value, whether listed or not, reaches the same forwarding branch.
			default:
			case 0:

				// With a null target the callback is silently dropped.
				if (target != null) {
					target.onProgressFinished(path);
				}

				break;
		}
	}
}

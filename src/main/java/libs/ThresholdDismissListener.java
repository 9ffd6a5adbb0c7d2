/*
 * On dialog dismiss, this calls SharedState2.helper.test with no arguments, but only when the
 * shared scale differs from the threshold captured at construction, compared as exact floats.
 */
package libs;

import android.content.DialogInterface;

public final class ThresholdDismissListener implements DialogInterface.OnDismissListener {
	public final float threshold;

	public ThresholdDismissListener(float threshold) {
		this.threshold = threshold;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		if (SharedState2.scale != threshold) {
			SharedState2.helper.test(new java.lang.Object[0]);
		}
	}
}

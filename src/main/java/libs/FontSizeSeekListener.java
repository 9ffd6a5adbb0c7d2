/*
 * Shows a seek bar's current progress as a number in a nearby label; the touch start and stop
 * callbacks do nothing.
 */
package libs;

import android.widget.SeekBar;
import android.widget.TextView;
import com.fenbemex.beta.R;

public final class FontSizeSeekListener implements SeekBar.OnSeekBarChangeListener {

	public TextView label;
	public final byte variant;

	public FontSizeSeekListener(byte variant) {
		this.variant = variant;
	}

	@Override
	public final void onProgressChanged(final SeekBar b, final int i, boolean g) {
		// The label is looked up once, through BaseDialog.findSiblingView with R.string.font_size
		// as the id, and reused on later changes.
		if (this.label == null) {
			this.label = (TextView) BaseDialog.findSiblingView(b, R.string.font_size);
		}
		this.label.setText(Integer.toString(i));
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar bar) {
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar bar) {
	}
}

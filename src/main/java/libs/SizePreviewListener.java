/*
 * Reacts to a radio change by setting the seek bar to the activity's percentDone and showing that
 * percentage of either the char count or the line count.
 */
package libs;

import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiSeekBar;

/**
 * Updates the seek bar and the size preview when the radio selection changes
 */
public final class SizePreviewListener implements RadioGroup.OnCheckedChangeListener
{
	public final TextEditorActivity activity;

	public SizePreviewListener(TextEditorActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup modeGroup, int id)
	{
		// A missing view returns early, and any exception is swallowed, so the update just stops
		// without notice.
		try
		{
			MiSeekBar seekBar = (MiSeekBar) ViewUtils.findView(modeGroup, R.id.enter_key);
			if (seekBar == null)
				return;
			seekBar.setProgress(activity.percentDone);
			TextView sizeView = (TextView) ViewUtils.findView(modeGroup, 1234);
			if (sizeView == null)
				return;
			// The result is rounded and kept at least 1: 50 percent of 7 chars is 3.5, which
			// rounds to 4.
			int fileSize = activity.percentDone;
			SizeInfo zoomPacket = activity.lineStats;
			if (id == R.id.chars)
			{
				int actualSize = Math.round(fileSize * zoomPacket.chars / 100f);
				sizeView.setText("" + (int) Math.max(1, actualSize));
			}
			else
			{
				int actualSize = Math.round(fileSize * zoomPacket.lines / 100f);
				sizeView.setText("" + (int) Math.max(1, actualSize));
			}
		}
		catch (Exception ignored)
		{
		}
	}
}

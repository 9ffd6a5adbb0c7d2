package libs;

import android.widget.CompoundButton;

import com.fenbemex.AppImpl;

/**
 * The scheduler dialog's alarm-clock switch: stores whether tasks are scheduled as alarm clocks
 * (TASK_CLOCK_REM_KEY), which TaskScheduler reads when it sets the alarm.
 */
public final class AlarmClockListener implements CompoundButton.OnCheckedChangeListener {
	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		AppImpl.storage.put("TASK_CLOCK_REM_KEY", String.valueOf(checked));
	}
}

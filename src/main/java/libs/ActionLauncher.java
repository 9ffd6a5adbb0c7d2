package libs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Starts an intent from an activity with launch options (RenameTask kind 28). */
public final class ActionLauncher {
	private ActionLauncher() {
	}

	/** Returns whether the activity started; onStarted, when given, runs after a start. */
	public static boolean launch(Intent intent, Activity activity, Bundle options, Runnable onStarted) {
		final boolean started = ViewUtils.launch(activity, intent, options);
		if (started && onStarted != null) {
			onStarted.run();
		}
		return started;
	}
}

package libs;

import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.beta.R;

/**
 * One background job of the app's own files, opened from the browse screen: kind 0 imports a
 * language file (.mil), kind 1 installs a skin (.mit). The worker reports through the public
 * fields (progress, totals, message, error, the finished flags), and execute runs on the UI thread
 * when it is over: with no argument or true it applies the result by rebuilding the screen, with
 * false it shows the failure. The same object is called ShareHandler, ExtractCallback and
 * BackgroundJob elsewhere.
 */
public final class PreferenceHost {
	public final BrowseActivity activity;
	/** The file came while the screen was already shown (onNewIntent), not while it was made. */
	public final boolean foreground;
	public final byte kind;

	public volatile String message;
	public volatile String error;
	public volatile long total;
	public volatile long processed;
	public volatile long progress;
	public volatile long progressMark;
	public volatile long resultMark;
	public volatile boolean done;
	public volatile boolean finished;

	public PreferenceHost(BrowseActivity activity, boolean foreground, byte kind) {
		this.activity = activity;
		this.foreground = foreground;
		this.kind = kind;
	}

	public final void execute(Object... args) {
		done = true;
		boolean success = args.length == 0 || !(args[0] instanceof Boolean) || (Boolean) args[0];
		if (!success) {
			ToastUtils.show(R.string.failed);
			return;
		}
		ToastUtils.show(R.string.done);
		// A skin is read again from the folder it was unpacked to; the language is already set.
		if (kind == 1) {
			ThemeUtils.load();
		}
		// The screen is made again with the new language or skin.
		if (!activity.isFinishing()) {
			activity.recreate();
		}
	}
}

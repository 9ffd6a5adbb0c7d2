package libs;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.fenbemex.beta.R;

/**
 * Shows the app's toasts. One toast is kept at a time: the cancel family (cancel, hide, clear,
 * reset, ...) takes it off the screen so that the next one shows at once. A message is a string
 * resource id (an Integer) or any text; duration is Toast.LENGTH_SHORT (0) or LENGTH_LONG (1), and
 * centered puts the toast in the middle of the screen. Calls from any thread post to the UI thread.
 * Toaster names the same helpers in some files.
 */
public final class ToastUtils {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static Toast current;

	public static void show(Context context, Object message, int duration, boolean centered) {
		Context ctx = context != null ? context : AppUtils4.appContext;
		if (ctx == null || message == null) {
			return;
		}
		Runnable task = () -> {
			CharSequence text = message instanceof Integer ? LocaleHelper.getString((Integer) message)
					: message instanceof CharSequence ? (CharSequence) message : String.valueOf(message);
			if (ctx instanceof Activity && ((Activity) ctx).isFinishing()) {
				return;
			}
			Toast toast = Toast.makeText(ctx instanceof Activity ? ctx.getApplicationContext() : ctx, text, duration);
			if (centered) {
				toast.setGravity(Gravity.CENTER, 0, 0);
			}
			synchronized (ToastUtils.class) {
				current = toast;
			}
			toast.show();
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			MAIN.post(task);
		}
	}

	public static void show(Object message) {
		show(null, message, Toast.LENGTH_SHORT, false);
	}

	/** The toast for an action that can't be done in the given activity's state. */
	public static void show(Activity activity) {
		show(activity, R.string.not_possible, Toast.LENGTH_SHORT, false);
	}

	public static void showText(Context context, Object message, int duration, boolean centered) {
		show(context, message, duration, centered);
	}

	public static void showToast(Context context, Object message, int duration, boolean centered) {
		show(context, message, duration, centered);
	}

	public static void showFor(Context context, Object message, int duration, boolean centered) {
		show(context, message, duration, centered);
	}

	public static void showIn(Context context, Object message, int duration, boolean centered) {
		show(context, message, duration, centered);
	}

	public static void showResource(Context context, Object message, int duration, boolean centered) {
		show(context, message, duration, centered);
	}

	public static void showMessage(Context context, Object message, int duration, boolean centered) {
		show(context, message, duration, centered);
	}

	public static void showError(Context context, Object message, int duration, boolean centered) {
		show(context, message, duration, centered);
	}

	public static void makeText(Context context, Object message, int duration, boolean centered) {
		show(context, message, duration, centered);
	}

	public static void showTextRes(int message) {
		show(message);
	}

	public static void showText(Object message) {
		show(message);
	}

	public static void showToast(Object message) {
		show(message);
	}

	public static void showMessage(Object message) {
		show(message);
	}

	public static void showRes(int message) {
		show(message);
	}

	/** Errors stay on screen for the long duration. */
	public static void showError(Object message) {
		show(null, message, Toast.LENGTH_LONG, false);
	}

	public static void showErrorToast(Object message) {
		showError(message);
	}

	public static void cancel() {
		Toast toast;
		synchronized (ToastUtils.class) {
			toast = current;
			current = null;
		}
		if (toast != null) {
			toast.cancel();
		}
	}

	public static void cancelAll() {
		cancel();
	}

	public static void cancelCurrent() {
		cancel();
	}

	public static void cancelToasts() {
		cancel();
	}

	public static void clear() {
		cancel();
	}

	public static void dismiss() {
		cancel();
	}

	public static void hide() {
		cancel();
	}

	public static void reset() {
		cancel();
	}

	public static void prepare() {
		cancel();
	}
}

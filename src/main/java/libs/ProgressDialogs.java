package libs;

import android.app.Activity;

/**
 * Runs one job at a time on a worker thread behind a progress dialog. The job gets a
 * ByteProgressListener for the activity; it polls isCancelled() and stops once the user cancels
 * the dialog. The dialog and worker of the running job stay readable here until the next starts.
 */
public final class ProgressDialogs {
	public static volatile boolean cancelled;
	public static OperationProgressDialog dialog;
	public static InterruptibleThread worker;

	public static boolean isCancelled() {
		return cancelled;
	}

	/** Cancels the running job: its worker is interrupted and isCancelled turns true. */
	public static void cancel() {
		cancelled = true;
		InterruptibleThread w = worker;
		if (w != null) {
			w.interrupt();
		}
	}

	/**
	 * Starts the job on a new worker. With showDialog the progress dialog shows while it runs;
	 * cancelable lets the user cancel it with back or a touch outside.
	 */
	public static void startWaiting(final Activity activity, final boolean cancelable, final boolean showDialog,
			final ResultListener task) {
		cancelled = false;
		if (showDialog) {
			activity.runOnUiThread(() -> {
				OperationProgressDialog d = new OperationProgressDialog(activity);
				d.setCancelable(cancelable);
				d.setCanceledOnTouchOutside(cancelable);
				d.setOnCancelListener(di -> cancel());
				dialog = d;
				d.show();
			});
		}
		final ByteProgressListener listener = new ByteProgressListener(activity);
		InterruptibleThread thread = new InterruptibleThread(() -> {
			try {
				task.onResult(listener);
			} finally {
				activity.runOnUiThread(() -> {
					OperationProgressDialog d = dialog;
					if (d != null) {
						d.dismiss();
					}
				});
			}
		}, "ProgressTask");
		worker = thread;
		thread.start();
	}

	public static void runWithProgress(Activity activity, boolean cancelable, boolean showDialog, ResultListener task) {
		startWaiting(activity, cancelable, showDialog, task);
	}

	/** Shows the progress dialog with the title string, or takes it down when enabled is false. */
	public static void show(Activity activity, int titleRes, boolean enabled) {
		OperationProgressDialog d = dialog;
		if (!enabled) {
			if (d != null) {
				d.dismiss();
			}
			return;
		}
		if (d == null || (Object) d.activity != activity) {
			d = new OperationProgressDialog(activity);
			d.setOnCancelListener(di -> cancel());
			dialog = d;
		}
		if (titleRes != 0) {
			d.setTitleRes(titleRes);
		}
		cancelled = false;
		d.show();
	}

	/** Moves the dialog's progress to done of total, on the UI thread. */
	public static void updateProgress(Activity activity, long done, long total) {
		activity.runOnUiThread(() -> {
			OperationProgressDialog d = dialog;
			if (d != null && total > 0) {
				d.updateProgress(done, total);
			}
		});
	}
}

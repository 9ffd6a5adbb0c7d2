package libs;

import com.fenbemex.activities.TextEditorActivity;

/**
 * Shows a failed text-editor search on the main thread: the first line of the stack trace as a
 * toast. Kind tells the step that failed: 0 collecting matches, 1 selecting one, 2 find-all.
 */
public final class ErrorRunnable implements Runnable {
    public final TextEditorActivity activity;
    public final String stackTrace;
    public final byte kind;

    public ErrorRunnable(TextEditorActivity activity, String stackTrace, byte kind) {
        this.activity = activity;
        this.stackTrace = stackTrace;
        this.kind = kind;
    }

    @Override
    public void run() {
        String message = stackTrace == null ? "" : stackTrace.trim();
        int end = message.indexOf('\n');
        ToastUtils.show(activity, end > 0 ? message.substring(0, end).trim() : message, 0, false);
    }
}

package libs;

import com.fenbemex.activities.TextEditorActivity;

/**
 * Runs a callback on the main thread for TextEditorActivity.runOnUiThreadAndWait (kind 5), then
 * wakes the waiting thread through the activity's lock, also when the callback throws.
 */
public final class CallbackRunnable implements Runnable {
    public final TextEditorActivity activity;
    public final VarargsPredicate callback;
    public final byte kind;

    public CallbackRunnable(TextEditorActivity activity, VarargsPredicate callback, byte kind) {
        this.activity = activity;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            callback.test();
        } finally {
            synchronized (activity.lock) {
                activity.lock.notifyAll();
            }
        }
    }
}

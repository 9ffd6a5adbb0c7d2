/*
 * Runnable that hands an orientation index to the activity. Action 0 calls setOrientationOnUi, and
 * any other action code calls setOrientationSafely with the same index.
 */
package libs;

import com.fenbemex.activities.BaseActivity;

public final class ActionRunnable4 implements Runnable {
    public final BaseActivity activity;
    public final int index;
    public final byte action;

    public ActionRunnable4(final BaseActivity activity, final int index, final byte action) {
        this.action = action;
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                activity.setOrientationOnUi(index);
                break;
            default:
                activity.setOrientationSafely(index);
                break;
        }
    }
}

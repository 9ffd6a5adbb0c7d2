/*
 * Sorts each sensor angle into a bucket and, when the bucket changes, asks the listener's
 * ToolbarActivity to set its orientation. Angles 60-140 map to 0, 141-220 to 3, 221-300 to 1 and
 * all others to 2. For example, 90 gives 0 and setOrientationSafely(8), 180 gives 3 and 1, and 250
 * gives 1 and 0.
 */
package libs;

import android.view.OrientationEventListener;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.ToolbarActivity;

public final class OrientationTracker extends OrientationEventListener {
    public OrientationCallback listener;
    /**
     * Starts at 0, so a first reading in 60-140 triggers no call.
     */
    public int lastOrientation;

    @Override
    public final void onOrientationChanged(int i) {
        // -1 is OrientationEventListener.ORIENTATION_UNKNOWN and is ignored.
        if (i != -1) {
            int i2;
            if (i < 60 || i > 140) {
                if (i >= 140 && i <= 220) {
                    i2 = 3;
                } else if (i < 220 || i > 300) {
                    i2 = 2;
                } else {
                    i2 = 1;
                }
            } else {
                i2 = 0;
            }
            if (i2 != this.lastOrientation) {
                this.lastOrientation = i2;
                OrientationCallback bVar = this.listener;
                if (bVar != null) {
                    BaseActivity baseActivity = (ToolbarActivity) bVar.target;
                    if (i2 == 0) {
                        baseActivity.setOrientationSafely(8);
                    } else if (i2 == 1) {
                        baseActivity.setOrientationSafely(0);
                    } else if (i2 == 2 || i2 == 3) {
                        baseActivity.setOrientationSafely(1);
                    }
                }
            }
        }
    }

    public OrientationTracker(ToolbarActivity toolbarActivity, OrientationCallback bVar) {
        // Rate 3 is SensorManager.SENSOR_DELAY_NORMAL.
        super(toolbarActivity, 3);
        this.listener = bVar;
    }

    /**
     * Without a callback, buckets are still tracked but nothing is called.
     */
    public OrientationTracker(ToolbarActivity toolbarActivity) {
        super(toolbarActivity);
    }
}

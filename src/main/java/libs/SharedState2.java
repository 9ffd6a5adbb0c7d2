/*
 * Static state shared across the app: a scale factor starting at 1, a helper, the main handler and
 * a save task.
 */
package libs;

import android.os.Handler;

public abstract class SharedState2 {
    public static float scale = 1.0f;
    public static DispatchCallback helper;
    public static final Handler mainHandler = AppUtils4.mainHandler();
    public static final PrefsSaveTask worker = new PrefsSaveTask((byte) 1);
}

package libs;

import android.os.Handler;
import android.os.Looper;

/**
 * Debounced values of the grid settings sliders: the column count (primary) and the font size
 * (secondary). applyTask hands the latest ones to GridSettingsState and refreshes the grid.
 */
public final class PendingValues {
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static int primaryValue;
    public static int secondaryValue;

    public static final Runnable applyTask = new Runnable() {
        @Override
        public void run() {
            if (primaryValue > 0) {
                GridSettingsState.columns = primaryValue;
            }
            if (secondaryValue > 0) {
                GridSettingsState.fontSize = secondaryValue;
            }
            if (GridSettingsState.callback != null) {
                GridSettingsState.callback.test(new Object[0]);
            }
        }
    };

    private PendingValues() {
    }
}

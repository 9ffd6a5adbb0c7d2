/*
 * Lets window content draw behind the system bars; setDecorFitsSystemWindows needs API 30 or
 * later.
 */
package libs;

import android.view.Window;

public abstract class WindowHelper {
    public static void disableFitsSystemWindows(Window window) {
        window.setDecorFitsSystemWindows(false);
    }
}

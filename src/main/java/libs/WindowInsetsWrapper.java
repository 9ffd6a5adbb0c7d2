/*
 * Wraps platform WindowInsets and behaves like its parent, except that setStableInsets does
 * nothing.
 */
package libs;

import android.view.WindowInsets;

public class WindowInsetsWrapper extends CutoutWindowInsetsImpl {

    public WindowInsetsWrapper(WindowInsetsCompat from, WindowInsets platform) {
        super(from, platform);
    }

    @Override
    public final void setStableInsets(Rect2 stableInsets) {
        // we ignore it
    }
}

package libs;

import android.view.WindowInsets;

public class WindowInsetsWrapper extends WindowInsetsImpl {

    public WindowInsetsWrapper(InsetsHolder from, WindowInsets platform) {
        super(from, platform);
    }

    @Override
    public final void setStableInsets(Rect2 stableInsets) {
        // we ignore it
    }
}

/*
 * Handles long clicks in a way chosen by the mode byte. Modes 1, 2 and 3 pass the view's tag to
 * ToastUtils.show and return true, which consumes the long click. Mode 0 and any other value
 * return false, so the event is not consumed.
 */
package libs;

import com.fenbemex.widgets.MiTabBar;

public final class TabLongClickListener implements android.view.View.OnLongClickListener {
    public final byte mode;

    public TabLongClickListener(byte b) {
        this.mode = b;
    }

    @Override
    public final boolean onLongClick(android.view.View view) {
        switch (this.mode) {
            case (byte) 0:
                return false;
            case (byte) 1:
                int i = MiTabBar.STATE;
                ToastUtils.show(view.getTag());
                return true;
            case (byte) 2:
                int i2 = MiTabBar.STATE;
                ToastUtils.show(view.getTag());
                return true;
            case (byte) 3:
                int i3 = MiTabBar.STATE;
                ToastUtils.show(view.getTag());
                return true;
            default:
                return false;
        }
    }
}

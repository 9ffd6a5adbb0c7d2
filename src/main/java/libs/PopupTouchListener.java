/*
 * Schedules the holder's dismiss task 250 ms after a press inside the showing popup's bounds and
 * cancels it on release, so the task runs only when the finger is held past that delay. Returning
 * false leaves the touch to other handlers.
 */
package libs;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

public final class PopupTouchListener implements View.OnTouchListener {
    public final PopupHolder owner;

    public PopupTouchListener(PopupHolder owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        PopupHolder holder = this.owner;
        DismissTask dismissTask = holder.dismissTask;
        Handler handler = holder.handler;
        PopupWindow popupWindow = holder.popupWindow;
        int action = motionEvent.getAction();
        int touchX = (int) motionEvent.getX();
        int touchY = (int) motionEvent.getY();
        // Bounds are checked in view coordinates: with a 200 by 100 popup, a press at (50, 40)
        // schedules the task and one at (-5, 40) does not.
        if (action == MotionEvent.ACTION_DOWN
                && popupWindow != null
                && popupWindow.isShowing()
                && touchX >= 0
                && touchX < popupWindow.getWidth()
                && touchY >= 0
                && touchY < popupWindow.getHeight()) {
            handler.postDelayed(dismissTask, 250L);
        } else if (action == MotionEvent.ACTION_UP) {
            handler.removeCallbacks(dismissTask);
        }
        return false;
    }
}

/*
 * Declares one callback that receives a MotionEvent and returns a boolean.
 */
package libs;

import android.view.MotionEvent;

public interface TouchListener {

    public boolean onTouch(MotionEvent event);
}

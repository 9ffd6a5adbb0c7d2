package libs;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Makes the keyboard's action key (or Enter on a hardware keyboard) in a text field press a
 * button: a dialog's OK button, or the search bar's search button.
 */
public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final View target;
    public final byte kind;

    public EditorActionListener(View target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // A hardware Enter arrives as a down and an up event; only the down presses the button.
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        if (target != null && target.isEnabled()) {
            target.performClick();
        }
        return true;
    }
}

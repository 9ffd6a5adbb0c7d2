package libs;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fenbemex.beta.R;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Unchecks the opposite case check box when this one changes.
 */
public final class CheckBoxToggleListener implements CompoundButton.OnCheckedChangeListener {

    /** Guards against reacting to our own changes. */
    public final AtomicBoolean running;
    /**
     * A non-zero mode clears the uppercase sibling and 0 clears the lowercase one.
     */
    public final byte mode;

    /**
     * Creates a new listener.
     *
     * @param flag
     *            The "currently running" flag.
     * @param i
     *            0 to clear the lowercase box, any other value to clear the uppercase box.
     */
    public CheckBoxToggleListener(final AtomicBoolean flag, final byte i) {
        mode = i;
        running = flag;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton checkbox, final boolean checked) {
        // Unchecking the sibling fires the sibling's own listener. Sharing one running flag
        // between both listeners stops that second call from acting in turn. The sibling is
        // cleared on both check and uncheck.
        final AtomicBoolean running = this.running;
        switch (mode) {
        default:
            if (!running.get()) {
                running.set(true);
                final CheckBox other = (CheckBox) BaseDialog.findSiblingView(checkbox, R.string.uppercase);
                if (other.isChecked()) {
                    other.setChecked(false);
                }
                running.set(false);
            }
            break;

        case 0:
            if (!running.get()) {
                running.set(true);
                final CheckBox other = (CheckBox) BaseDialog.findSiblingView(checkbox, R.string.lowercase);
                if (other.isChecked()) {
                    other.setChecked(false);
                }
                running.set(false);
            }
            break;
        }
    }

}

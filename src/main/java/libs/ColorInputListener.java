package libs;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Follows the colour picker's hex field: once six hex digits stand there, the picker shows that
 * colour, keeping its alpha.
 */
public final class ColorInputListener implements TextWatcher {
    public final HsvColorPicker picker;
    public final Activity activity;

    public ColorInputListener(HsvColorPicker picker, Activity activity) {
        this.picker = picker;
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        if (s.length() != 6) {
            return;
        }
        try {
            int rgb = Integer.parseInt(s.toString(), 16);
            int color = (Color.alpha(picker.getColor()) << 24) | rgb;
            if (color != picker.getColor()) {
                picker.setColor(color);
            }
        } catch (NumberFormatException ignored) {
            // Not a hex number yet: the picker keeps its colour.
        }
    }
}

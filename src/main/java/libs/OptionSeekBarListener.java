/*
 * Seek bar listener for one preference option, chosen by mode: 0 edits the thumb corner rounding,
 * any other mode the background dim. While dragging it records the progress and shows it as the
 * option name, the value and a percent sign in a sibling label. When the touch ends it stores the
 * progress as a string in the activity's skin values under that option's key, and for the dim
 * option also applies it to the activity window at once.
 */
package libs;

import android.widget.SeekBar;
import android.widget.TextView;

import com.fenbemex.activities.PreferenceActivity;

public final class OptionSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final byte mode;
    public final PreferenceActivity activity;
    public final int index;
    /**
     * Looked up once from the seek bar's sibling at index, then cached for later updates.
     */
    public TextView label;
    /**
     * Last value seen by onProgressChanged; it stays 0 until the first change and is what
     * onStopTrackingTouch saves.
     */
    public int progress;

    public OptionSeekBarListener(PreferenceActivity activity, int index, byte mode) {
        this.mode = mode;
        this.activity = activity;
        this.index = index;
    }

    private final void onTouchStarted(SeekBar seekBar) {}

    private final void onTouchStopped(SeekBar seekBar) {}

    @Override
    public final void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        switch (this.mode) {
            case 0: {
                this.progress = value;
                TextView text = this.label;
                if (text == null) {
                    text = (TextView) BaseDialog.findSiblingView(seekBar, this.index);
                    this.label = text;
                }

                StringBuilder builder = (new StringBuilder("THUMB_ROUNDED_CORNER ")).append(value);
                builder.append('%');
                text.setText(builder.toString());
                return;
            }
            default: {
                this.progress = value;
                TextView text = this.label;
                if (text == null) {
                    text = (TextView) BaseDialog.findSiblingView(seekBar, this.index);
                    this.label = text;
                }

                StringBuilder builder = (new StringBuilder("BACKGROUND_DIM ")).append(value);
                builder.append('%');
                text.setText(builder.toString());
                return;
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        byte current = this.mode;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        byte current = this.mode;
        PreferenceActivity prefs = this.activity;
        switch (current) {
            case 0:
                // The slot is found by the key's position in ThemeUtils.keys, so skinValues must
                // line up with that list.
                prefs.skinValues.set(ThemeUtils.keys.indexOf("THUMB_ROUNDED_CORNER"), this.progress + "");
                return;
            default:
                prefs.skinValues.set(ThemeUtils.keys.indexOf("BACKGROUND_DIM"), this.progress + "");
                // Flag 2 is FLAG_DIM_BEHIND.
                if (this.progress == 100) {
                    // At a dim of 100, window dimming is removed instead of being set to
                    // full.
                    prefs.getWindow().getAttributes().dimAmount = 0.0F;
                    prefs.getWindow().clearFlags(2);
                } else {
                    // Progress maps linearly to the dim amount, e.g. 40 gives 0.4.
                    prefs.getWindow().getAttributes().dimAmount = this.progress / 100.0F;
                    prefs.getWindow().addFlags(2);
                }
                return;
        }
    }
}

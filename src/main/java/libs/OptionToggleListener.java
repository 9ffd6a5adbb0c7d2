package libs;

import android.widget.CompoundButton;

import com.fenbemex.activities.PreferenceActivity;

/**
 * Stores a skin editor check box as "true" or "false" in the edited theme values: mode 0
 * MENU_OVERLAP_ANCHOR, 1 BOLD_GRID_PRIMARY_TEXT, 2 LIGHT_STATUS_BAR, any other
 * LIGHT_NAVIGATION_BAR.
 */
public final class OptionToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final byte mode;
    public final PreferenceActivity activity;

    public OptionToggleListener(PreferenceActivity activity, byte mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        String key;
        switch (this.mode) {
            case 0:
                key = "MENU_OVERLAP_ANCHOR";
                break;
            case 1:
                key = "BOLD_GRID_PRIMARY_TEXT";
                break;
            case 2:
                key = "LIGHT_STATUS_BAR";
                break;
            default:
                key = "LIGHT_NAVIGATION_BAR";
                break;
        }
        this.activity.skinValues.set(ThemeUtils.keys.indexOf(key), checked + "");
    }
}

package libs;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.PreferenceActivity;
import com.fenbemex.beta.R;

/**
 * Buttons of the settings screen, by kind: 0 exports all saved skins (backup type 2), 1 opens the
 * skins web page, 2 leaves the screen, 3 exports the skin being edited, 4 picks the colour of a
 * skin editor row (the row's id is the key's slot in ThemeUtils.keys) and 5 cancels the
 * localization list. Kind 4 is also the colour picker's success callback for the row last
 * clicked.
 */
public final class PrefClickListener implements View.OnClickListener, VarargsPredicate {
    public final PreferenceActivity activity;
    public final byte kind;
    public TextView colorRow;

    public PrefClickListener(PreferenceActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        PreferenceActivity a = this.activity;
        switch (kind) {
            case 0:
                PreferenceActivity.showExportDialog(a, 2, null, null);
                return;
            case 1:
                PreferenceActivity.openFenbemexUrl(a, "/skins");
                return;
            case 2:
                a.finishSafely();
                return;
            case 3: {
                String name = AppImpl.storage.getSavedCustomized();
                if (StringUtils2.isEmpty(name)) {
                    name = LocaleHelper.getString(R.string.settings_skins);
                }
                PreferenceActivity.showExportDialog(a, 3, name, ThemeUtils.encodeSkinValues(a.skinValues));
                return;
            }
            case 4: {
                colorRow = (TextView) view;
                String key = (String) ThemeUtils.keys.get(view.getId());
                int color = PreferenceActivity.getSkinColor(key, a.skinValues);
                PreferenceActivity.showColorPicker(a, key, color, R.string.ok, R.string.cancel, this, null, false);
                return;
            }
            default:
                // Cancel of the localization list: the dialog closes itself and the toggles are
                // not saved.
                return;
        }
    }

    /** Kind 4: the picked colour goes into the edited skin and the row's swatch. */
    @Override
    public boolean test(Object... args) {
        TextView row = colorRow;
        if (row == null || args.length == 0) {
            return false;
        }
        int color = (Integer) args[0];
        activity.skinValues.set(row.getId(), ColorMath.toHex(color, true, true));
        row.setTag(color);
        Drawable swatch = row.getCompoundDrawables()[0];
        if (swatch instanceof GradientDrawable) {
            ((GradientDrawable) swatch).setColor(color);
        }
        return true;
    }
}

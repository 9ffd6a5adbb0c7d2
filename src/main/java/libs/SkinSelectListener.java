package libs;

import android.view.View;
import android.widget.AdapterView;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.PreferenceActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A pick in one of the two skin lists; each entry holds {name, skin data}. In the template
 * chooser (made with the dialog first) the skin opens in the skin editor as the base of a new
 * one; in the saved skins list (made with the list first) the skin becomes the current one and
 * the screen takes its colours; row 0 there, or data that doesn't parse, is the built-in skin.
 */
public final class SkinSelectListener implements AdapterView.OnItemClickListener {
    public final PreferenceActivity activity;
    public final OptionDialog dialog;
    public final ArrayList items;
    public final boolean template;

    /** The template chooser (PreferenceActivity.skinPicker), opened from the skins list dialog. */
    public SkinSelectListener(PreferenceActivity activity, OptionDialog skinsList, ArrayList items) {
        this.activity = activity;
        this.dialog = skinsList;
        this.items = items;
        this.template = true;
    }

    public SkinSelectListener(PreferenceActivity activity, ArrayList items, OptionDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
        this.items = items;
        this.template = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        ListEntry entry = (ListEntry) items.get(position);
        String name = (String) entry.getDataAt(0);
        Object data = entry.getDataAt(1);
        List values = data == null ? null : ThemeUtils.parseSkinValues(data.toString());
        dialog.dismiss();
        if (template) {
            if (activity.skinPicker != null) {
                activity.skinPicker.dismiss();
            }
            activity.showSkinDialog(name, values != null ? values : SettingsStore.defaultValues());
            return;
        }
        if (position == 0 || values == null) {
            // Row 0 is the built-in skin: no saved skin is current any more.
            PreferenceActivity.saveSkin(null, null, null);
            AppImpl.storage.skinValues = SettingsStore.defaultValues();
        } else {
            PreferenceActivity.saveSkin(name, values, null);
        }
        activity.clearThemeCache();
    }
}

package libs;

import android.text.Editable;
import android.text.TextWatcher;

import com.fenbemex.activities.PreferenceActivity;

/**
 * Font field of the skin editor: the typed font name goes into the edited skin values at its
 * key's index. Kind tells the field: 0 FONT_PRIMARY, 1 FONT_SECONDARY, 2 FONT_EDITOR, 3 FONT_HEX,
 * 4 FONT_POPUP, 5 FONT_TITLE.
 */
public final class FontPickerListener implements TextWatcher {
    public final PreferenceActivity activity;
    public final int index;
    public final byte kind;

    public FontPickerListener(PreferenceActivity activity, int index, byte kind) {
        this.activity = activity;
        this.index = index;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.skinValues.set(index, s.toString());
    }
}

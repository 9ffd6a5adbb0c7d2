/*
 * Saves a radio group's choice to app storage and then forwards the same event to an optional
 * wrapped listener.
 */
package libs;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

import com.fenbemex.AppImpl;

public final class PrefRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final java.lang.String id;
    public final RadioGroup.OnCheckedChangeListener listener;

    public PrefRadioListener(java.lang.String id, RadioGroup.OnCheckedChangeListener listener) {
        this.id = id;
        this.listener = listener;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        java.lang.String key = this.id;
        // An empty id skips saving, but the event is still forwarded below.
        if (!StringUtils2.isEmpty(key)) {
            // Stores a hash of the checked button's resource name, not its numeric id, under the
            // key "RADIO_" plus the id.
            int value = StringUtils2.hashString(LocaleHelper.getResourceName(checkedId));
            SharedPreferences.Editor editor = AppImpl.storage.editor;
            editor.putInt("RADIO_" + key, value);
            // commit writes synchronously, so the value is saved before the wrapped listener runs.
            editor.commit();
        }
        RadioGroup.OnCheckedChangeListener onCheckedChangeListener = this.listener;
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(group, checkedId);
        }
    }
}

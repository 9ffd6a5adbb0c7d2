/*
 * Wraps a CompoundButton listener so each check change is first saved as a boolean preference
 * under "RADIO_" plus key, and then forwarded to the wrapped listener.
 */
package libs;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.fenbemex.AppImpl;

public final class PrefCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final java.lang.String key;
    public final CompoundButton.OnCheckedChangeListener delegate;

    public PrefCheckListener(java.lang.String key, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.key = key;
        this.delegate = onCheckedChangeListener;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        java.lang.String prefKey = this.key;
        // An empty key skips saving, but the change is still forwarded.
        if (!StringUtils2.isEmpty(prefKey)) {
            SharedPreferences.Editor editor = AppImpl.storage.editor;
            editor.putBoolean("RADIO_" + prefKey, checked);
            // commit writes synchronously, so the value is stored before the delegate runs.
            editor.commit();
        }
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = this.delegate;
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(compoundButton, checked);
        }
    }
}

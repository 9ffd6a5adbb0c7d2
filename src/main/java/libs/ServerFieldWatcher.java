/*
 * Text watcher that sets the static ConfigServerActivity.editing flag to true on every text
 * change. The before and after callbacks do nothing, and nothing here sets the flag back to false.
 */
package libs;

import android.text.Editable;
import android.text.TextWatcher;

import com.fenbemex.activities.ConfigServerActivity;

public final class ServerFieldWatcher implements TextWatcher {

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        ConfigServerActivity.editing = true;
    }
}

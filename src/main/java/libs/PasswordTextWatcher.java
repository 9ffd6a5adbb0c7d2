package libs;

import android.text.Editable;
import android.text.TextWatcher;

import com.fenbemex.activities.ConfigServerWidget;

/**
 * ConfigServerWidget's password field starts empty with a mask hint that stands for the stored
 * password. Once the user edits the field the hint is dropped, so that a field emptied by the user
 * saves an empty password while an untouched one keeps the stored one (ServerConfigClickListener).
 */
public final class PasswordTextWatcher implements TextWatcher {
    public final ConfigServerWidget config;

    public PasswordTextWatcher(ConfigServerWidget config) {
        this.config = config;
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        // Setting the empty text while the page is built changes nothing and keeps the hint.
        if (before > 0 || count > 0) {
            ConfigServerWidget.getPasswordInput(config).setHint(null);
        }
    }

    @Override
    public final void afterTextChanged(Editable text) {
    }
}

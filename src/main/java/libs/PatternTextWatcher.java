package libs;

import android.text.Editable;
import android.text.TextWatcher;

import com.fenbemex.activities.PreferenceActivity;
import com.fenbemex.widgets.MiEditText;
import com.fenbemex.widgets.MiTextView;

/**
 * Shows the current time formatted with the date pattern being typed; an invalid pattern shows
 * nothing.
 */
public final class PatternTextWatcher implements TextWatcher {

    public final PreferenceActivity activity;
    public final MiTextView preview;
    public final MiEditText input;

    public PatternTextWatcher(PreferenceActivity activity, MiTextView preview, MiEditText input) {
        this.activity = activity;
        this.preview = preview;
        this.input = input;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        String formatted = PreferenceActivity.formatDate(s.toString());
        this.preview.setText(formatted != null ? formatted : "");
    }
}

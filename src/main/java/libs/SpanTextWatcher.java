/*
 * Keeps a SpanEditor's text in step with edits: a change to the owner's own text triggers reflow
 * with the start, removed and added counts, while any other text has the owner's text object
 * removed from it as a span.
 */
package libs;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;

public final class SpanTextWatcher implements TextWatcher {
    public final SpanEditor owner;

    public SpanTextWatcher(SpanEditor flowLayout) {
        this.owner = flowLayout;
    }

    public final void afterTextChanged(Editable editable) {
    }

    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        if (charSequence == this.owner.text) {
            this.owner.reflow(i, i2, i3, null);
        } else {
            ((Spannable) charSequence).removeSpan(this.owner.text);
        }
    }
}

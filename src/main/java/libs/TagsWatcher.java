package libs;

import android.text.Editable;
import android.text.TextWatcher;

import com.fenbemex.AppImpl;
import com.fenbemex.widgets.MiEditText;

/**
 * Keeps the comment typed in the info dialog as the file's "tags" property in the URI database.
 * A file that had no comment gets none stored while the field stays empty.
 */
public final class TagsWatcher implements TextWatcher {
    public final InfoDialog dialog;
    public final boolean hadComment;
    public final MiEditText field;
    public final FileEntry7 entry;
    public final FileEntry9 props;

    public TagsWatcher(InfoDialog dialog, boolean hadComment, MiEditText field, FileEntry7 entry, FileEntry9 props) {
        this.dialog = dialog;
        this.hadComment = hadComment;
        this.field = field;
        this.entry = entry;
        this.props = props;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        java.lang.String comment = s.toString().trim();
        if (comment.isEmpty() && !hadComment) {
            return;
        }
        props.setProperty("tags", comment);
        AppImpl.zipHelper.updateEntry(props);
    }
}

package libs;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditText;

/**
 * The rename dialog's mode choice. Each mode fills the name field with the part of the target's
 * name that it replaces: name without extension, full name or extension. Regex mode shows the
 * regex row and leaves the name field for the replacement; auto rename builds the name itself, so
 * it hides both rows.
 */
public final class RenameModeListener implements RadioGroup.OnCheckedChangeListener {
    public final FileEntry7 target;
    public final LinearLayout nameRow;
    public final LinearLayout regexRow;
    public final MiEditText nameField;
    public final MiEditText regexField;

    /** renamer is the dialog these views belong to; the listener works on the views alone. */
    public RenameModeListener(FileRenamer renamer, FileEntry7 target, LinearLayout nameRow, LinearLayout regexRow,
            MiEditText nameField, MiEditText regexField) {
        this.target = target;
        this.nameRow = nameRow;
        this.regexRow = regexRow;
        this.nameField = nameField;
        this.regexField = regexField;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        boolean regex = checkedId == R.string.regex;
        boolean auto = checkedId == R.string.auto_rename;
        regexRow.setVisibility(regex ? View.VISIBLE : View.GONE);
        nameRow.setVisibility(auto ? View.GONE : View.VISIBLE);
        String text;
        if (checkedId == R.string.name) {
            text = AppUtils2.getNameWithoutExtension(target);
        } else if (checkedId == R.string.full_name) {
            text = target.name;
        } else if (checkedId == R.string.extension) {
            text = target.extension != null ? target.extension : "";
        } else {
            text = "";
        }
        nameField.setText(text);
        if (regex) {
            regexField.requestFocus();
        } else if (!auto) {
            nameField.requestFocus();
            nameField.selectAll();
        }
    }
}

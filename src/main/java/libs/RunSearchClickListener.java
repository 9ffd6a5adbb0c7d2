/*
 * Handles the confirm click of a numeric input dialog. It reads the typed text, and only when it
 * parses to a number other than -1 does it read the two optional checkboxes, hide any toast, look
 * up the file entry at tabIndex in the owner's adapter and start an ItemActionTask on a named
 * WorkerThread. The dialog is dismissed only on that path, so empty or unparsable input leaves it
 * open for correction.
 */
package libs;

import android.widget.CheckBox;

import com.fenbemex.widgets.MiEditText;

public final class RunSearchClickListener implements android.view.View.OnClickListener {
    public final InfoDialog owner;
    public final MiEditText input;
    public final CheckBox firstOption;
    public final CheckBox secondOption;
    public final boolean flag;
    public final int tabIndex;
    public final int code;
    public final OptionDialog dialog;

    public RunSearchClickListener(InfoDialog owner, MiEditText editText, CheckBox checkBox, CheckBox checkBox2, boolean z, int tabIndex, int code, OptionDialog dialog) {
        this.owner = owner;
        this.input = editText;
        this.firstOption = checkBox;
        this.secondOption = checkBox2;
        this.flag = z;
        this.tabIndex = tabIndex;
        this.code = code;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(android.view.View view) {
        StringBuilder sb = new StringBuilder();
        java.lang.String obj = ErrorUtils.appendEditableText(this.input, sb, "");
        if (StringUtils2.isEmpty(obj) == false) {
            int value = AppUtils4.parseIntOr(-1, obj);
            // -1 is also the parse-failure result, so typing -1 is treated like invalid text and
            // keeps the dialog open.
            if (value != -1) {
                CheckBox view3 = this.firstOption;
                // A missing checkbox counts as unchecked, so either option can be left out of the
                // layout.
                boolean z = view3 != null && view3.isChecked();
                CheckBox view4 = this.secondOption;
                boolean z2 = view4 != null && view4.isChecked();
                ToastUtils.hide();
                InfoDialog view5 = this.owner;
                HashPagerAdapter adapter = view5.adapter;
                int index = this.tabIndex;
                FileEntry7 entry = adapter.getItemAt(index);
                // When no entry exists at tabIndex no task starts, but the dialog is still
                // dismissed.
                if (entry != null) {
                    // The second checkbox's state comes before flag, and the first checkbox's
                    // state follows the number, so the argument order must match ItemActionTask's
                    // constructor.
                    new WorkerThread(new ItemActionTask(view5, z2, this.flag, value, z, entry, index, this.code), "SOG").start();
                }
                this.dialog.dismiss();
                return;
            }
        }
    }
}

package libs;

import android.view.View;
import android.widget.CheckBox;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiCombo;

import java.util.HashSet;

/**
 * The positive button of a browse confirmation. Kind 1 removes a drawer bookmark (first: the
 * drawer entry, second: its FileEntry9, third: the grid). Kind 4 returns picked files to the app
 * that asked for them, as content URIs (choice 0) or file paths (choice 1); with "remember"
 * checked the choice is kept in PICK_FILE_REMEMBER (first: the choice combo, second: the dialog,
 * third: the picked set).
 */
public final class ConfirmListener implements View.OnClickListener {
    public final BrowseDrawerController controller;
    public final Object first;
    public final Object second;
    public final Object third;
    public final byte kind;

    public ConfirmListener(BrowseDrawerController controller, Object first, Object second, Object third, byte kind) {
        this.controller = controller;
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 1:
                controller.removeBookmark((FileEntry9) second);
                return;
            default:
                int choice = ((MiCombo) first).getSelectedIndex();
                BaseDialog dialog = (BaseDialog) second;
                CheckBox remember = (CheckBox) dialog.findViewById(R.string.remember);
                if (remember != null && remember.isChecked()) {
                    AppImpl.storage.putString("PICK_FILE_REMEMBER", String.valueOf(choice));
                }
                dialog.dismiss();
                controller.returnPickedFiles((HashSet) third, choice == 1);
        }
    }
}

package libs;

import android.view.View;
import android.widget.EditText;

import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.beta.R;

/**
 * OK of the key dialog shown when a folder's listing failed with EncryptedException: the key goes
 * to the file system that serves the folder, the dialog closes and the folder loads again.
 */
public final class EncryptionKeyListener implements View.OnClickListener {
    public final BrowseActivity activity;
    public final BrowseGridView grid;
    public final String path;
    public final MessageDialog dialog;

    public EncryptionKeyListener(BrowseActivity activity, BrowseGridView grid, String path, MessageDialog dialog) {
        this.activity = activity;
        this.grid = grid;
        this.path = path;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        EditText field = (EditText) BaseDialog.findSiblingView(view, R.string.enter_key);
        if (BaseDialog.validateNotEmpty(activity, field, R.string.enter_key)) {
            return;
        }
        EncryptionChecker.open(path, null, true, true).setPassword(field.getText().toString());
        dialog.dismiss();
        if (activity.drawer != null) {
            activity.drawer.openPath(grid, path);
        }
    }
}

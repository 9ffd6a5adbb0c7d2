package libs;

import android.view.View;
import android.widget.CheckBox;

import com.fenbemex.beta.R;

import java.util.LinkedHashSet;
import java.util.Properties;

/**
 * OK of the drop dialog (BrowseDrawerController.dropFiles): runs the picked action (actions) on the
 * dropped files into the picked destination: the folder they were dropped on (target), the
 * current folder (path; when the dialog offers both, else the drop target), a new folder made in
 * the target, or a folder chosen in the folder picker.
 */
public final class DropListener implements View.OnClickListener {
    public final BrowseDrawerController controller;
    public final MessageDialog dialog;
    public final CheckGroup destinations;
    public final String path;
    public final LinkedHashSet set;
    public final CheckGroup actions;
    public final boolean canMove;
    public final String target;
    public final AbstractFileSystem fileSystem;

    public DropListener(BrowseDrawerController controller, MessageDialog dialog, CheckGroup destinations, String path,
            LinkedHashSet set, CheckGroup actions, boolean canMove, String target, AbstractFileSystem fileSystem) {
        this.controller = controller;
        this.dialog = dialog;
        this.destinations = destinations;
        this.path = path;
        this.set = set;
        this.actions = actions;
        this.canMove = canMove;
        this.target = target;
        this.fileSystem = fileSystem;
    }

    @Override
    public final void onClick(View view) {
        int destination = destinations.getCheckedRadioButtonId();
        int actionId = actions.getCheckedRadioButtonId();
        CheckBox filesOnlyBox = (CheckBox) BaseDialog.findSiblingView(view, R.string.only_files);
        boolean filesOnly = filesOnlyBox != null && filesOnlyBox.isChecked();
        if (destination == R.string.new_folder_name) {
            TaskRunner.startWaiting(controller.activity, true, true,
                    new NewFolderCallback(controller, target, view, set, actions, canMove));
        } else if (destination == R.string.three_dot) {
            controller.canOpen(actionId, set);
        } else if (destination == R.string.current_folder && destinations.findViewById(R.string.folder) != null) {
            controller.runDropTask(filesOnly, set, EncryptionChecker.get(path), path, actionId, canMove, new Properties());
        } else {
            controller.runDropTask(filesOnly, set, fileSystem, target, actionId, canMove, new Properties());
        }
    }
}

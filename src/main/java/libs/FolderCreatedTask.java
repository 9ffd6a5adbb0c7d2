package libs;

import android.view.View;
import android.widget.CheckBox;

import com.fenbemex.beta.R;

import java.util.LinkedHashSet;
import java.util.Properties;

/**
 * The folder made for dropped files exists (NewFolderCallback): the action picked in the drop
 * dialog (actions, its "only files" box found beside view) now runs on the files into that folder.
 */
public final class FolderCreatedTask implements Runnable {
    public final BrowseDrawerController owner;
    public final View view;
    public final LinkedHashSet set;
    public final AbstractFileSystem fileSystem;
    public final String path;
    public final CheckGroup actions;
    public final boolean canMove;

    public FolderCreatedTask(BrowseDrawerController owner, View view, LinkedHashSet set, AbstractFileSystem fileSystem,
            String path, CheckGroup actions, boolean canMove) {
        this.owner = owner;
        this.view = view;
        this.set = set;
        this.fileSystem = fileSystem;
        this.path = path;
        this.actions = actions;
        this.canMove = canMove;
    }

    @Override
    public final void run() {
        CheckBox filesOnly = (CheckBox) BaseDialog.findSiblingView(view, R.string.only_files);
        owner.runDropTask(filesOnly != null && filesOnly.isChecked(), set, fileSystem, path,
                actions.getCheckedRadioButtonId(), canMove, new Properties());
    }
}

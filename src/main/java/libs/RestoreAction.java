package libs;

import android.view.View;
import android.widget.AdapterView;

import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.BrowseActivity;

import java.util.ArrayList;

/**
 * The options menu of one found duplicate: item 0 opens the file's folder in a new tab through the
 * command, item 1 shows the file's properties.
 */
public final class RestoreAction implements AdapterView.OnItemClickListener {
    public final DispatchCommand command;
    public final DuplicateFile file;
    public final BaseActivity activity;
    public final byte kind;

    public RestoreAction(DispatchCommand command, DuplicateFile file, BaseActivity activity, byte kind) {
        this.command = command;
        this.file = file;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch ((int) id) {
            case 0:
                this.command.test(this.file.path);
                break;
            case 1: {
                ArrayList<FileEntry7> entries = new ArrayList<>();
                entries.add(FileEntry7.create(this.file.path, this.file.sourceInfo, CacheRegistry.get(this.file.path), false));
                BrowseDrawerController drawer = this.activity instanceof BrowseActivity ? ((BrowseActivity) this.activity).drawer : null;
                this.activity.showDialog(drawer, entries);
                break;
            }
            default:
                break;
        }
    }
}

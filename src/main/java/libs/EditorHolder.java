package libs;

import android.view.View;
import android.widget.AdapterView;

import com.fenbemex.activities.CodeEditorActivity;

import java.util.List;

/**
 * The code editor's "highlight as" list: the picked entry (data 0 = the syntax tag, "" for
 * automatic, ".." for none) is applied to the view on a worker thread by RenameTask kind 1.
 */
public final class EditorHolder implements AdapterView.OnItemClickListener {
    public final CodeEditorActivity activity;
    public final List list;
    public final CodeEditorView view;
    public final byte kind;

    public EditorHolder(CodeEditorActivity activity, List list, CodeEditorView view, byte kind) {
        this.activity = activity;
        this.list = list;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View clicked, int position, long id) {
        if (position < 0 || position >= list.size()) {
            return;
        }
        new WorkerThread(new RenameTask(this, (ListEntry) list.get(position), view)).start();
    }
}

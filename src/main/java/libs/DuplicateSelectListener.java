package libs;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * Picks the file of a duplicate group to keep: the chosen row's file takes the kept one's place in
 * the search, the dialog closes and the callback reopens the list with its name.
 */
public final class DuplicateSelectListener implements AdapterView.OnItemClickListener {
    public final DuplicateGroup finder;
    public final ArrayList rows;
    public final DuplicateFile selected;
    public final OptionDialog dialog;
    public final VarargsPredicate callback;

    public DuplicateSelectListener(DuplicateGroup finder, ArrayList rows, DuplicateFile selected, OptionDialog dialog, VarargsPredicate callback) {
        this.finder = finder;
        this.rows = rows;
        this.selected = selected;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.dialog.dismiss();
        DuplicateFile chosen = (DuplicateFile) ((ListEntry) this.rows.get(position)).data[0];
        if (chosen == this.selected) {
            return;
        }
        synchronized (this.finder.filesById) {
            this.finder.filesById.remove(this.selected.id);
        }
        this.callback.test(this.finder.registerEntry(chosen));
    }
}

package libs;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenbemex.activities.SQLiteEditorActivity;
import com.fenbemex.beta.R;

/**
 * The saved-queries combo of the SQLite editor's query dialog (kind 2): the picked query goes into
 * the query field; "Select all", first when two or more queries are saved, puts all of them there
 * as one script.
 */
public final class QuerySelectListener implements AdapterView.OnItemClickListener {
    public final SQLiteEditorActivity activity;
    public final java.util.List list;
    public final TextView queryText;
    public final byte kind;

    public QuerySelectListener(SQLiteEditorActivity activity, java.util.List list, TextView queryText, byte kind) {
        this.activity = activity;
        this.list = list;
        this.queryText = queryText;
        this.kind = kind;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String text;
        synchronized (list) {
            if (position < 0 || position >= list.size()) {
                return;
            }
            String selectAll = LocaleHelper.getString(R.string.select_all);
            if (position == 0 && list.size() > 1 && selectAll.equals(list.get(0))) {
                StringBuilder all = new StringBuilder();
                for (int i = 1; i < list.size(); i++) {
                    String query = ((String) list.get(i)).trim();
                    if (all.length() > 0) {
                        all.append(all.charAt(all.length() - 1) == ';' ? "\n" : ";\n");
                    }
                    all.append(query);
                }
                text = all.toString();
            } else {
                text = (String) list.get(position);
            }
        }
        queryText.setText(text);
    }
}

package libs;

import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.beta.R;

/**
 * OK of the global search dialog: opens the category's search results for the entered text,
 * limited to the entered count.
 */
public final class GlobalSearchAction implements View.OnClickListener {
    public final BrowseActivity activity;
    public final long category;
    public final MessageDialog dialog;

    public GlobalSearchAction(BrowseActivity activity, long category, MessageDialog dialog) {
        this.activity = activity;
        this.category = category;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        EditText queryField = (EditText) BaseDialog.findSiblingView(view, R.string.global_search_hint);
        // An empty query keeps the dialog open with the field focused.
        if (BaseDialog.validateNotEmpty(activity, queryField, R.string.global_search_hint)) {
            return;
        }
        EditText maxField = (EditText) BaseDialog.findSiblingView(view, R.string.max);
        int max = AppUtils4.parseIntOr(100000, maxField.getText().toString().trim());
        String path = FileStateTracker.categoryUriString(category) + "/?text=" + Uri.encode(queryField.getText().toString()) + "&max=" + max;
        dialog.dismiss();
        activity.drawer.openPathOrNew(path);
    }
}

package libs;

import android.view.View;

import com.fenbemex.AppImpl;

import java.util.List;

/**
 * Save button of the extension filter of a category: stores the ticked extensions as
 * ",ext1,ext2," under "filter_cat_" plus the category (where FileStateTracker.filterExtensions
 * reads them), closes the dialog and runs the callback so the listing is reloaded.
 */
public final class FilterSaveAction implements View.OnClickListener {
    public final long category;
    public final List items;
    public final BaseDialog dialog;
    public final ArgsCallback callback;

    public FilterSaveAction(long category, List items, BaseDialog dialog, ArgsCallback callback) {
        this.category = category;
        this.items = items;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        StringBuilder sb = new StringBuilder(",");
        for (Object o : items) {
            ListEntry item = (ListEntry) o;
            if ((Boolean) item.getDataAt(1)) {
                sb.append((String) item.getDataAt(0)).append(',');
            }
        }
        // Nothing ticked stores "", which brings back the category's default list.
        AppImpl.storage.putString(StringBuilders.prefixed(category, "filter_cat_"), sb.length() > 1 ? sb.toString() : "");
        dialog.dismiss();
        if (callback != null) {
            callback.call(new Object[0]);
        }
    }
}

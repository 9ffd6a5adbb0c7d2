/*
 * Click handler whose mode selects the action: mode 3 removes a stored regex pattern and saves the
 * list, modes 1, 2 and any value outside 0 to 4 disable the clicked view, and mode 0 does nothing.
 */
package libs;

import android.view.View;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.SQLiteEditorActivity;

public final class ItemRemoveClickListener implements View.OnClickListener {

    public final byte mode;

    public ItemRemoveClickListener(byte mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                break;
            default:
                view.setEnabled(false);
                break;
            case 1:
                view.setEnabled(false);
                break;
            case 2:
                view.setEnabled(false);
                return;
            case 3:
                // The view's tag must be an Integer; a null tag throws NullPointerException when
                // unboxed.
                int index = (Integer) view.getTag();
                SettingsStore store = AppImpl.storage;
                // drop the tagged rename pattern (tags are 1-based: row 0 is the save entry) and save
                store.getRegexPatterns().remove(index - 1);
                // Saved right after the removal so the stored list matches the one in memory.
                store.saveRegexPatterns();
                return;
            case 4:
                int flag = SQLiteEditorActivity.MODE_DEFAULT;
                return;
        }
    }

    private void handleClick(View view) {
    }
}

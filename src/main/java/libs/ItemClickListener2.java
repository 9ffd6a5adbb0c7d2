/*
 * Saves the clicked row position as a string setting, so the first row stores "0". Type 0 writes
 * DUP_FILE to app storage, type 1 writes the search CATEGORY setting, and any other type writes
 * SEARCH_ALIGN through SearchDialog.
 */
package libs;

import android.widget.AdapterView;

import com.fenbemex.AppImpl;

public final class ItemClickListener2 implements AdapterView.OnItemClickListener {
    public final byte type;

    public ItemClickListener2(byte type) {
        this.type = type;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
        byte type = this.type;
        switch (type) {
            case 0:
                AppImpl.storage.putString("DUP_FILE", java.lang.String.valueOf(position));
                return;
            case 1:
                SearchDialog.putSetting("CATEGORY", java.lang.String.valueOf(position));
                return;
            default:
                SearchDialog.putSetting("SEARCH_ALIGN", java.lang.String.valueOf(position));
                return;
        }
    }
}

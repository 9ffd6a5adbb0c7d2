package libs;

import android.view.View;
import android.widget.AdapterView;

import com.fenbemex.beta.R;

import java.util.ArrayList;

/**
 * Item click of the main menu's tools list (kind 0): "duplicates" searches the folder for
 * duplicate files; the Android/data row opens that folder of the folder's storage.
 */
public final class FilterHandler implements AdapterView.OnItemClickListener {
    public final BrowseDrawerController host;
    public final ArrayList items;
    public final BaseFileModel model;
    public final String path;
    public final BrowseGridView grid;
    public final byte kind;

    public FilterHandler(BrowseDrawerController host, ArrayList items, BaseFileModel model, String path, BrowseGridView grid, byte kind) {
        this.host = host;
        this.items = items;
        this.model = model;
        this.path = path;
        this.grid = grid;
        this.kind = kind;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int itemId = ((ListEntry) items.get(position)).itemId;
        if (itemId == R.string.duplicates) {
            host.openRemoteView(path, model);
        } else if (itemId == R.string.files) {
            CallerInfo storage = model.currentInfo;
            String root = storage != null ? storage.path : ItemUtils.getStoragePath();
            host.openPath(grid, StringUtils2.joinPath(root, "Android/data"));
        }
    }
}

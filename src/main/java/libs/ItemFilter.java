package libs;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ItemFilter extends TypeProbe {

    public final ChoiceDialog filter;

    public final ArrayList results;
    public int count = 0;

    public ItemFilter(ChoiceDialog innerFilter, ArrayList resultsItems) {
        this.filter = innerFilter;
        this.results = resultsItems;
    }

    @Override
    public final boolean isVpType(FileEntry7 entry) {
        ChoiceDialog dialogInst = filter;
        List filterExtensions = dialogInst.list;
        if (!dialogInst.selectFiles && !entry.isDir) {
            return false;
        }
        // Folders always pass. Others pass when there is no filter list, when the extension is
        // empty, or when its lowercase form is listed.
        if (entry.isDir || filterExtensions == null || entry.extension.length() == 0 || filterExtensions.contains(entry.extension.toLowerCase(Locale.ROOT))) {
            // count is stored with each added entry, so it numbers matches in the order they were
            // added.
            results.add(new ListEntry(entry.id, entry.isDir ? filter.folderIcon : null, entry.getDisplayName(), new Object[]{entry, Integer.valueOf(this.count)}));
            this.count++;
        }
        // Always false; matches are collected in results instead.
        return false;
    }
}

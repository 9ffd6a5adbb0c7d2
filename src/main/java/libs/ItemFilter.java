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
        List filterExtensions = dialogInst.Hotel;
        if (dialogInst.India && !entry.One) {
            return false;
        }
        // Entries with One set always pass. Others pass when there is no filter list, when Xi is
        // empty, or when its lowercase form is listed.
        if (entry.One || filterExtensions == null || entry.Xi.length() == 0 || filterExtensions.contains(entry.Xi.toLowerCase(Locale.ROOT))) {
            // count is stored with each added entry, so it numbers matches in the order they were
            // added.
            results.add(new AppEntry(entry.Omega, entry.One ? filter.Victor : null, entry.getDisplayName(), new Object[]{entry, Integer.valueOf(this.count)}));
            this.count++;
        }
        // Always false; matches are collected in results instead.
        return false;
    }
}

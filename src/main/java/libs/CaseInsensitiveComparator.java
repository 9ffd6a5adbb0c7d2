/*
 * Orders ListEntry items by lower-cased title through a CollatorHolder. sortMode 0 sorts ascending
 * and sortMode 1 sorts descending. Any other mode makes every pair compare equal. A null query
 * keeps QueryRequest.defaultOrder().
 */
package libs;

import com.fenbemex.AppImpl;

import java.util.Comparator;
import java.util.Locale;

public final class CaseInsensitiveComparator implements Comparator {
    public final CollatorHolder cache;
    public QueryRequest order = QueryRequest.defaultOrder();

    public CaseInsensitiveComparator(QueryRequest dd) {
        AppImpl.storage.getClass();
        this.cache = new CollatorHolder(CollatorHolder.create());
        if (dd != null) {
            this.order = dd;
        }
    }

    @Override
    public final int compare(java.lang.Object obj, java.lang.Object obj2) {
        ListEntry appEntry = (ListEntry) obj;
        ListEntry appEntry2 = (ListEntry) obj2;
        // Concatenating with "" turns a null title into the text "null" instead of throwing.
        java.lang.String lowerCase = (appEntry.getTitle() + "").toLowerCase(Locale.ROOT);
        java.lang.String lowerCase2 = ("" + appEntry2.getTitle()).toLowerCase(Locale.ROOT);
        int s = this.order.sortMode;
        CollatorHolder orderedComparator = this.cache;
        if (s == 0) {
            return orderedComparator.compare(lowerCase, lowerCase2);
        }
        if (s != 1) {
            // Any mode other than 0 or 1 returns 0, so the comparator imposes no order at all.
            return 0;
        }
        // Swapping the arguments reverses the mode-0 order.
        return orderedComparator.compare(lowerCase2, lowerCase);
    }
}

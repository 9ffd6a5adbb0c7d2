/*
 * Predicate over a held collection: kind 0 passes objects the collection lacks, and every other
 * kind passes objects it contains.
 */
package libs;

import java.util.Collection;

@SuppressWarnings("unchecked")
public final class CollectionFilter implements Predicate2 {
    public final Collection items;
    public final byte kind;

    public CollectionFilter(Collection coll, byte type) {
        kind = type;
        items = coll;
    }

    @Override
    public final boolean test(java.lang.Object obj) {
        switch (kind) {
            case 0:
                return !items.contains(obj);

            default:
                return items.contains(obj);
        }
    }
}

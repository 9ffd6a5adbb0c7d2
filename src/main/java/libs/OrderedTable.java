/*
 * A FieldElement whose entries sit in a LinkedHashMap, which keeps insertion order; the field
 * starts out null.
 */
package libs;

import java.util.LinkedHashMap;

public final class OrderedTable extends FieldElement {
    public LinkedHashMap entries;

    public OrderedTable() {
        super((byte) 0);
    }
}

/*
 * Holds one parsed row's values, an optional mapping, a comment and a record number, all fixed at
 * construction. Iteration walks the values in order, and toString shows every field.
 */
package libs;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Iterator;

/**
 * A CSV record parsed from a CSV file.
 */
public final class CsvRecord implements Serializable, Iterable {

    public static final String[] EMPTY_VALUES = new String[0];

    public final java.util.Map mapping;
    public final long recordNumber;
    public final String[] values;
    public final String comment;

    public CsvRecord(String[] values, AbstractMap mapping,
              String comment, long recordNumber) {
        this.recordNumber = recordNumber;
        // A null array is replaced by the shared empty array, so iterator and toString never see
        // null and an empty record iterates nothing.
        this.values = values != null ? values : EMPTY_VALUES;
        this.mapping = mapping;
        this.comment = comment;
    }

    @Override
    public final Iterator iterator() {
        // Arrays.asList wraps the array without copying, so values are returned in index order and
        // the iterator's remove is not supported.
        return Arrays.asList(values).iterator();
    }

    @Override
    public final String toString() {
        return new StringBuilder("CSVRecord [comment=").append(comment).append(", mapping=").append(mapping).append(", recordNumber=")
                .append(recordNumber).append(", values=").append(Arrays.toString(values)).append("]").toString();
    }
}

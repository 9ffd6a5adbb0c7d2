package libs;

/**
 * One column of a table in the SQLite editor, as PRAGMA table_info gives it: the name, the
 * declared type reduced to a storage class (TEXT, INTEGER, REAL, BLOB or NULL), the NOT NULL and
 * primary-key flags (-1 when unknown, as for the columns of a query result) and the default
 * value. Two columns are equal when their names are; the text form is the name, so a list of
 * columns joins into a column list.
 */
public final class ColumnInfo {
    public final int notNull;
    public final int primaryKey;
    public final String name;
    public final String type;
    public final String defaultValue;

    public ColumnInfo(int notNull, int primaryKey, String name, String type, String defaultValue) {
        this.notNull = notNull;
        this.primaryKey = primaryKey;
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
    }

    public ColumnInfo(String name) {
        this(-1, -1, name, "TEXT", null);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ColumnInfo && String.valueOf(name).equals(String.valueOf(((ColumnInfo) o).name));
    }

    @Override
    public int hashCode() {
        return String.valueOf(name).hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}

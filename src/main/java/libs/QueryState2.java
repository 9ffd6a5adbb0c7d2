/*
 * State holder for a query, filled by one of two constructors. One takes a list of items and a
 * position; the other takes a cursor, a selected set and a timestamp. Both also take a key and an
 * AbstractFileSystem. Fields the chosen constructor does not set stay null or zero.
 */
package libs;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashSet;

public final class QueryState2
{
    public long timestamp;
    public Integer key;
    public HashSet selected;
    public AbstractFileSystem listener;
    public ArrayList items;
    public int position;
    public Cursor cursor;

    public QueryState2()
    {
    }

    public QueryState2(Integer key, int position, ArrayList items, AbstractFileSystem listener)
    {
        this.key = key;
        this.position = position;
        this.items = items;
        this.listener = listener;
    }

    public QueryState2(Integer key, Cursor cursor, HashSet selected, long timestamp, AbstractFileSystem listener)
    {
        this.key = key;
        this.cursor = cursor;
        this.selected = selected;
        this.timestamp = timestamp;
        this.listener = listener;
    }
}

/*
 * An ArrayList that casts every element passed to add or set to String, so a non-String argument
 * throws ClassCastException. addString appends a String directly.
 */
package libs;

import java.util.ArrayList;

public final class StringList extends ArrayList implements Iterable {
    @Override
    public final boolean add(Object obj) {
        return super.add((String)obj);
    }

    @Override
    public final void add(int i, Object obj) {
        super.add(i, (String)obj);
    }

    @Override
    public final Object set(int i, Object obj) {
        return (String)super.set(i, (String)obj);
    }

    public final void addString(String str) {
        super.add((Object)str);
    }
}

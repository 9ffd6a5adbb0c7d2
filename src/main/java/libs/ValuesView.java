package libs;

import java.util.AbstractCollection;
import java.util.Iterator;

/**
 * The values of a map-role SsdpSocketMap (column 1), as SsdpSocketMap.values() returns them. It
 * reads through to the map, so removing here removes the entry there.
 */
public final class ValuesView extends AbstractCollection {
    public final SsdpSocketMap map;

    public ValuesView(SsdpSocketMap map) {
        this.map = map;
    }

    @Override
    public Iterator iterator() {
        return new IndexedIterator(map, 1);
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public boolean contains(Object value) {
        return map.indexOfKey(value) >= 0;
    }

    @Override
    public boolean remove(Object value) {
        int index = map.indexOfKey(value);
        if (index < 0) {
            return false;
        }
        map.removeAt(index);
        return true;
    }

    @Override
    public void clear() {
        map.clear();
    }
}

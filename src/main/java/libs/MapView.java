/*
 * A java.util.Set view over an SsdpSocketMap, which is read by index: get(i, 0) gives the key at i
 * and get(i, 1) the value. Size, clear, lookups and iteration all go straight to the backing map,
 * so a change made through either one shows in the other. Entry mode can add in bulk but cannot
 * remove or build arrays. Key mode can remove but cannot add. hashCode follows the Set contract,
 * so equal views hash alike.
 */
package libs;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

// Kind 0 views the entries of the backing map, any other kind views its keys.
public final class MapView implements Set {
    public final byte field_kind;
    public final SsdpSocketMap field_backing;

    public MapView(SsdpSocketMap field_backing, byte field_kind) {
        this.field_kind = field_kind;
        this.field_backing = field_backing;
    }

    @Override
    public final boolean add(Object obj) {
        switch (this.field_kind) {
            case (byte) 0:
                // The cast runs before the throw, so an argument that is not an Entry fails with
                // ClassCastException instead.
                Entry entry = (Entry) obj;
                throw new UnsupportedOperationException();
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final boolean addAll(Collection collection) {
        switch (this.field_kind) {
            case (byte) 0:
                SsdpSocketMap backing = this.field_backing;
                int oldSize = backing.size();
                // Each entry is put into the backing map. The result compares only the sizes
                // before and after, so it is true exactly when the backing size changed.
                for (Entry entry : (Collection<Entry>) collection) {
                    backing.put(entry.getKey(), entry.getValue());
                }
                return oldSize != backing.size();
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final void clear() {
        switch (this.field_kind) {
            case (byte) 0:
                this.field_backing.clear();
                return;
            default:
                this.field_backing.clear();
                return;
        }
    }

    @Override
    public final boolean contains(Object obj) {
        int indexOf;
        switch (this.field_kind) {
            case (byte) 0:
                if (!(obj instanceof Entry)) {
                    return false;
                }
                Entry entry = (Entry) obj;
                // An entry matches only when its key is present and the stored value equals the
                // entry's value. The identity test also covers the case where both are null.
                indexOf = this.field_backing.indexOf(entry.getKey());
                if (indexOf < 0) {
                    return false;
                }
                Object valueAt = this.field_backing.get(indexOf, 1);
                Object value = entry.getValue();
                if (valueAt == value || (valueAt != null && valueAt.equals(value))) {
                    return true;
                }
                return false;
            default:
                // In key mode membership is just whether indexOf finds the key.
                indexOf = this.field_backing.indexOf(obj);
                if (indexOf >= 0) {
                    return true;
                }
                return false;
        }
    }

    @Override
    public final boolean containsAll(Collection collection) {
        switch (this.field_kind) {
            case (byte) 0:
                for (Object element : collection) {
                    if (!contains(element)) {
                        return false;
                    }
                }
                return true;
            default:
                // Key lookups go through the map view of the backing store.
                Map asMap = this.field_backing.asMap();
                for (Object key : collection) {
                    if (!asMap.containsKey(key)) {
                        return false;
                    }
                }
                return true;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        switch (this.field_kind) {
            case (byte) 0:
                // Both kinds compare as sets, through the shared helper.
                return SsdpSocketMap.setsEqual(this, obj);
            default:
                return SsdpSocketMap.setsEqual(this, obj);
        }
    }

    @Override
    public final int hashCode() {
        int hash;
        SsdpSocketMap backing;
        Object key;
        Object value;
        switch (this.field_kind) {
            case (byte) 0:
                hash = 0;
                backing = this.field_backing;
                // Walks the indexes from size minus 1 down to 0. Order does not matter because the
                // hashes are summed.
                for (int size = backing.size() - 1; size >= 0; size--) {
                    key = backing.get(size, 0);
                    value = backing.get(size, 1);
                    // Each entry adds the key hash XOR the value hash, with null counting as 0, as
                    // Map.Entry.hashCode does. For example, key hash 6 and value hash 3 add 5.
                    hash += (key == null ? 0 : key.hashCode()) ^ (value != null ? value.hashCode() : 0);
                }
                return hash;
            default:
                hash = 0;
                backing = this.field_backing;
                for (int size = backing.size() - 1; size >= 0; size--) {
                    key = backing.get(size, 0);
                    hash += key == null ? 0 : key.hashCode();
                }
                return hash;
        }
    }

    @Override
    public final boolean isEmpty() {
        switch (this.field_kind) {
            case (byte) 0:
                return this.field_backing.size() == 0;
            default:
                return this.field_backing.size() == 0;
        }
    }

    @Override
    public final Iterator iterator() {
        switch (this.field_kind) {
            case (byte) 0:
                return new EntryIterator2(this.field_backing);
            default:
                return new IndexedIterator(this.field_backing, 0);
        }
    }

    @Override
    public final boolean remove(Object obj) {
        switch (this.field_kind) {
            case (byte) 0:
                throw new UnsupportedOperationException();
            default:
                SsdpSocketMap backing = this.field_backing;
                // Removes the key and its value together, by index, from the backing map.
                int indexOf = backing.indexOf(obj);
                if (indexOf >= 0) {
                    backing.removeAt(indexOf);
                    return true;
                }
                return false;
        }
    }

    @Override
    public final boolean removeAll(Collection collection) {
        switch (this.field_kind) {
            case (byte) 0:
                throw new UnsupportedOperationException();
            default:
                // Removal goes through the map view. The result is true when the size changed,
                // meaning at least one key was present.
                Map asMap = this.field_backing.asMap();
                int size = asMap.size();
                for (Object key : collection) {
                    asMap.remove(key);
                }
                return size != asMap.size();
        }
    }

    @Override
    public final boolean retainAll(Collection collection) {
        switch (this.field_kind) {
            case (byte) 0:
                throw new UnsupportedOperationException();
            default:
                Map asMap = this.field_backing.asMap();
                int size = asMap.size();
                // Removes, through the iterator, every key that the collection does not contain.
                Iterator it = asMap.keySet().iterator();
                while (it.hasNext()) {
                    if (!collection.contains(it.next())) {
                        it.remove();
                    }
                }
                return size != asMap.size();
        }
    }

    @Override
    public final int size() {
        switch (this.field_kind) {
            case (byte) 0:
                return this.field_backing.size();
            default:
                return this.field_backing.size();
        }
    }

    @Override
    public final Object[] toArray() {
        switch (this.field_kind) {
            case (byte) 0:
                throw new UnsupportedOperationException();
            default:
                SsdpSocketMap backing = this.field_backing;
                int size = backing.size();
                // Builds a new array of the keys in index order.
                Object[] keys = new Object[size];
                for (int i = 0; i < size; i++) {
                    keys[i] = backing.get(i, 0);
                }
                return keys;
        }
    }

    @Override
    public final Object[] toArray(Object[] objArr) {
        switch (this.field_kind) {
            case (byte) 0:
                throw new UnsupportedOperationException();
            default:
                // Column 0 selects the keys, the same column that get uses for keys.
                return this.field_backing.toArray(0, objArr);
        }
    }
}

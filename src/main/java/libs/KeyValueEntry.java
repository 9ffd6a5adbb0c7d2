/*
 * An immutable key-value pair usable as a Map.Entry. equals accepts any Map.Entry with an equal
 * key and value, hashCode XORs the two hashes, and setValue always throws.
 */
package libs;

import java.io.Serializable;
import java.util.Map;

public final class KeyValueEntry implements Map.Entry, Serializable {
    public final Object key;
    public final Object value;

    public KeyValueEntry(Object obj, Object value) {
        this.key = obj;
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof Map.Entry) {
            Map.Entry entry = (Map.Entry) obj;
            Object key = entry.getKey();
            Object key2 = this.key;
            // The comparison is null-safe: a null key matches only a null key, and values are
            // compared the same way.
            if (key2 == null ? key == null : key2.equals(key)) {
                Object value = entry.getValue();
                Object value2 = this.value;
                if (value2 == null ? value == null : value2.equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override  // java.util.Map$Entry
    public final Object getKey() {
        return this.key;
    }

    @Override  // java.util.Map$Entry
    public final Object getValue() {
        return this.value;
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        Object obj = this.key;
        // Follows the Map.Entry hash rule, so equal entries from other maps hash alike. A null key
        // with a null value gives 0.
        int hash1 = obj == null ? 0 : obj.hashCode();
        Object obj2 = this.value;
        if (obj2 != null) {
            hash = obj2.hashCode();
        }
        return hash1 ^ hash;
    }

    @Override
    public final Object setValue(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final String toString() {
        // For example, key "a" with a null value prints as "a=null".
        return this.key + "=" + this.value;
    }
}

package libs;

import java.util.LinkedHashMap;
import java.util.Map;

// Access-ordered map that drops its eldest entry once it holds more than 100.
public final class LruMap<K, V> extends LinkedHashMap<K, V> {
    public LruMap() {
        // The true flag orders entries by access, so reads also postpone eviction.
        super(20, 0.75f, true);
    }

    @Override
    public final boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return this.size() > 100;
    }
}

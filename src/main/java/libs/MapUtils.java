package libs;

import java.util.HashMap;
import java.util.Map;

/**
 * Map helpers of the DOCX reader: build a map from the entries a mapper makes of each item, and
 * look a key up as a NullableValue.
 */
public final class MapUtils {
    private MapUtils() {
    }

    /** Each item is mapped to a Map.Entry; a key that repeats keeps its last value. */
    public static HashMap toMap(Iterable items, LongMatcher toEntry) {
        HashMap map = new HashMap();
        for (Object item : items) {
            Map.Entry entry = (Map.Entry) toEntry.apply(item);
            map.put(entry.getKey(), entry.getValue());
        }
        return map;
    }

    public static HashMap indexBy(Iterable items, LongMatcher toEntry) {
        return toMap(items, toEntry);
    }

    public static NullableValue lookup(Map map, Object key) {
        return NullableValue.of(map.get(key));
    }
}

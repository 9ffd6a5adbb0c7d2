package libs;

import java.util.LinkedHashMap;

/**
 * The attributes of one playlist entry or tag, by name, in the order they were put.
 */
public final class AttributeMap {
    public final LinkedHashMap<String, String> values = new LinkedHashMap<>();

    public void put(String name, String value) {
        values.put(name, value);
    }

    public String get(String name) {
        return values.get(name);
    }

    public String[] keys() {
        return values.keySet().toArray(new String[0]);
    }
}

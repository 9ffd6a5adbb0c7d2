package libs;

import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Request parameters for OAuth 1.0 signing: names in order, each with its sorted values, kept in
 * the form they are signed (percent-encoded when added with encoding).
 */
public final class RequestParams {
    public final TreeMap<String, TreeSet<String>> entries = new TreeMap<>();

    public RequestParams add(String name, String value, boolean percentEncode) {
        if (percentEncode) {
            name = UrlCodec.encode(name);
            value = UrlCodec.encode(value);
        }
        TreeSet<String> values = entries.get(name);
        if (values == null) {
            values = new TreeSet<>();
            entries.put(name, values);
        }
        values.add(value != null ? value : "");
        return this;
    }

    public void addAll(RequestParams other) {
        for (Map.Entry<String, TreeSet<String>> entry : other.entries.entrySet()) {
            for (String value : entry.getValue()) {
                add(entry.getKey(), value, false);
            }
        }
    }

    /** The first value of name, or null. */
    public String get(String name) {
        TreeSet<String> values = entries.get(name);
        return values == null || values.isEmpty() ? null : values.first();
    }

    /** "name=value" for each value of name, joined by '&'; encoded first when percentEncode is set. */
    public String encode(String name, boolean percentEncode) {
        TreeSet<String> values = entries.get(name);
        if (values == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        String key = percentEncode ? UrlCodec.encode(name) : name;
        for (String value : values) {
            if (result.length() > 0) {
                result.append('&');
            }
            result.append(key).append('=').append(percentEncode ? UrlCodec.encode(value) : value);
        }
        return result.toString();
    }
}

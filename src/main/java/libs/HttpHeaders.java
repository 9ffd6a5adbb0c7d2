package libs;

import java.util.ArrayList;

/** Collects HTTP header lines, names and values in turn, in the order they are sent. */
public final class HttpHeaders {
    public final ArrayList<String> namesAndValues = new ArrayList<>(20);

    public HttpHeaders add(String name, String value) {
        namesAndValues.add(name);
        namesAndValues.add(value.trim());
        return this;
    }

    /** Adds a "name: value" line; a line with no colon after its first char gets an empty name. */
    public HttpHeaders add(String line) {
        int index = line.indexOf(':', 1);
        if (index != -1) {
            return add(line.substring(0, index).trim(), line.substring(index + 1));
        }
        return add("", line.startsWith(":") ? line.substring(1) : line);
    }

    /** Drops every header of this name, case-insensitively. */
    public HttpHeaders removeAll(String name) {
        for (int i = 0; i < namesAndValues.size(); i += 2) {
            if (name.equalsIgnoreCase(namesAndValues.get(i))) {
                namesAndValues.remove(i);
                namesAndValues.remove(i);
                i -= 2;
            }
        }
        return this;
    }

    /** Replaces every header of this name with one holding value. */
    public HttpHeaders set(String name, String value) {
        removeAll(name);
        return add(name, value);
    }
}

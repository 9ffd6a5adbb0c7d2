package libs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The header lines of an HTTP request or response, names and values in turn, in the order they
 * were added. Names compare case-insensitively.
 */
public final class HeaderValidator {
    public final String[] namesAndValues;

    public HeaderValidator(HttpHeaders builder) {
        this.namesAndValues = builder.namesAndValues.toArray(new String[0]);
    }

    public int size() {
        return namesAndValues.length / 2;
    }

    public String name(int index) {
        return namesAndValues[index * 2];
    }

    public String value(int index) {
        return namesAndValues[index * 2 + 1];
    }

    public String nameAt(int index) {
        return name(index);
    }

    public String valueAt(int index) {
        return value(index);
    }

    /** The last value of this name, or null when there is none. */
    public String get(String name) {
        for (int i = namesAndValues.length - 2; i >= 0; i -= 2) {
            if (name.equalsIgnoreCase(namesAndValues[i])) {
                return namesAndValues[i + 1];
            }
        }
        return null;
    }

    /** Every value of this name, in order. */
    public List<String> values(String name) {
        List<String> result = null;
        for (int i = 0; i < namesAndValues.length; i += 2) {
            if (name.equalsIgnoreCase(namesAndValues[i])) {
                if (result == null) {
                    result = new ArrayList<>(2);
                }
                result.add(namesAndValues[i + 1]);
            }
        }
        return result != null ? result : Collections.<String>emptyList();
    }

    /** A builder holding these lines, to be changed without touching this one. */
    public HttpHeaders newBuilder() {
        HttpHeaders builder = new HttpHeaders();
        Collections.addAll(builder.namesAndValues, namesAndValues);
        return builder;
    }

    /** Rejects an empty name or one with characters outside printable ASCII. */
    public static void validateName(String name) {
        if (name == null) {
            throw new NullPointerException("name == null");
        }
        if (name.isEmpty()) {
            throw new IllegalArgumentException("name is empty");
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c <= ' ' || c >= '\u007f') {
                throw new IllegalArgumentException("Unexpected char 0x" + Integer.toHexString(c) + " at " + i + " in header name: " + name);
            }
        }
    }

    /** Rejects a value with characters outside printable ASCII and tab. */
    public static void validateValue(String value, String name) {
        if (value == null) {
            throw new NullPointerException("value for name " + name + " == null");
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c <= '\u001f' && c != '\t') || c >= '\u007f') {
                throw new IllegalArgumentException("Unexpected char 0x" + Integer.toHexString(c) + " at " + i + " in " + name + " value: " + value);
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            result.append(namesAndValues[i]).append(": ").append(namesAndValues[i + 1]).append('\n');
        }
        return result.toString();
    }
}

/*
 * Pairs a HashMap of entries with a NullableValue callback, both fixed at construction.
 */
package libs;

import java.util.HashMap;

public final class MapAndCallbackPair {
    public final HashMap entries;
    public final NullableValue callback;

    public MapAndCallbackPair(HashMap hashMap, NullableValue callback) {
        this.entries = hashMap;
        this.callback = callback;
    }
}

/*
 * Looks up byte arrays in a map by string key and returns a hit wrapped in a ByteStream inside a
 * NullableValue; close does nothing.
 */
package libs;

import java.io.Closeable;
import java.util.HashMap;

public final class ByteMapReader implements Closeable {
    public final HashMap entries;

    public ByteMapReader(HashMap map) {
        this.entries = map;
    }

    public final NullableValue getEntry(java.lang.String key) {
        HashMap map = this.entries;
        NullableValue opt = NullableValue.of(map.get(key));
        // When the lookup gives no present value, EMPTY is returned and no stream is built.
        if (opt.isPresent() == false) {
            return NullableValue.EMPTY;
        }
        byte[] v = (byte[]) opt.value;
        byte[] value = v;
        return NullableValue.of(new ByteStream(value));
    }

    @Override
    public final void close() {
    }
}

/*
 * Static map from algorithm name to KdfFactory, filled once when the class loads.
 */
package libs;

import java.util.HashMap;

public abstract class KdfRegistry {
    public static final HashMap factories = new HashMap();

    static {
        factories.put("KDF/Counter/HMACSHA256", new KdfFactory((byte) 2));
    }
}

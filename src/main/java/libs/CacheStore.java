package libs;

import org.bouncycastle.crypto.engines.CamelliaEngine;

/**
 * The Camellia block cipher (128-bit blocks): the engine of DefaultSettings3 (ECB),
 * ConnectionBuffer (CBC) and CacheBackedClient (GMAC).
 */
public final class CacheStore extends BcBlockEngine {
    public CacheStore() {
        super(new CamelliaEngine());
    }
}

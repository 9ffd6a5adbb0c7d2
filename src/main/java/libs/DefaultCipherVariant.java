package libs;

import org.bouncycastle.crypto.engines.SerpentEngine;
import org.bouncycastle.crypto.engines.TnepresEngine;

/**
 * Serpent (kind 0, DefaultCipherSettings) or Tnepres (kind 1, T22CipherDefault: Serpent with
 * the byte order of the original submission).
 */
public final class DefaultCipherVariant extends BcBlockEngine {
    public DefaultCipherVariant(byte kind) {
        super(kind == 0 ? new SerpentEngine() : new TnepresEngine());
    }
}

package libs;

import org.bouncycastle.crypto.engines.NoekeonEngine;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.engines.Shacal2Engine;

/** The ECB engines of Dispatcher's cipher services: kind 0 SEED, 1 SHACAL-2, 2 Noekeon. */
public final class CipherVariant extends BcBlockEngine {
    public CipherVariant(byte kind) {
        super(kind == 0 ? new SEEDEngine() : kind == 1 ? new Shacal2Engine() : new NoekeonEngine());
    }
}

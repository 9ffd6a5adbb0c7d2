package libs;

import org.bouncycastle.crypto.engines.NullEngine;

/** The null cipher: each block comes out as it went in (one-byte blocks). */
public final class IdentityCipher extends BcBlockEngine {
    public IdentityCipher(byte kind) {
        super(new NullEngine());
    }
}

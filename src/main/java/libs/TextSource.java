package libs;

import org.bouncycastle.crypto.engines.ARIAEngine;

/** The ARIA block cipher (128-bit blocks; DefaultSettings5's ECB service). */
public final class TextSource extends BcBlockEngine {
    public TextSource() {
        super(new ARIAEngine());
    }
}

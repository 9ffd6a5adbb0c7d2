package libs;

import org.bouncycastle.crypto.engines.RC4Engine;
import org.bouncycastle.jcajce.provider.symmetric.util.BaseStreamCipher;

public class Main extends BaseStreamCipher {
    public Main() {
        // Each instance owns a new RC4Engine, not shared with other ciphers.
        super(new RC4Engine(), 0, 40, 1);
    }
}

package libs;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.macs.Poly1305;

/** Poly1305 with SM4 deriving the per-message key from the 16-byte nonce ("Mac.POLY1305-SM4"). */
public class Sm4Poly1305 extends CipherBase2 {
    public Sm4Poly1305() {
        super(new BcMac(new Poly1305(new SM4Engine())));
    }
}

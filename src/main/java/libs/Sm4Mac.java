package libs;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.macs.CMac;

/** CMAC over SM4 ("Mac.SM4-CMAC"). */
public class Sm4Mac extends CipherBase2 {
    public Sm4Mac() {
        super(new BcMac(new CMac(new SM4Engine())));
    }
}

package libs;

import org.bouncycastle.crypto.engines.SM4Engine;

/** The SM4 block cipher (kind 1, the "Cipher.SM4" service's engine). */
public final class BlockCipherVariant extends BcBlockEngine {
    public BlockCipherVariant(byte kind) {
        super(new SM4Engine());
    }
}

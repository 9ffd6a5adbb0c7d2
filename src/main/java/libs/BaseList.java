package libs;

import org.bouncycastle.crypto.Wrapper;
import org.bouncycastle.jcajce.provider.symmetric.util.BaseWrapCipher;

/**
 * Base of the JCE key-wrap cipher services: Bouncy Castle's BaseWrapCipher runs the given wrap
 * engine (wrap, unwrap, and the IV of ivSize bytes, made at random when none is given).
 */
public class BaseList extends BaseWrapCipher {
    public BaseList(Wrapper wrapEngine, int ivSize) {
        super(wrapEngine, ivSize);
    }
}

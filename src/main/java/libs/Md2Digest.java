package libs;

import org.bouncycastle.crypto.digests.MD2Digest;

/** The MD2 MessageDigest service ("MessageDigest.MD2"). */
public class Md2Digest extends BaseSettings implements Cloneable {
    public Md2Digest() {
        super(new BcDigest(new MD2Digest()));
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        Md2Digest copy = (Md2Digest) super.clone();
        copy.digest = new BcDigest(new MD2Digest((MD2Digest) ((BcDigest) digest).digest));
        return copy;
    }
}

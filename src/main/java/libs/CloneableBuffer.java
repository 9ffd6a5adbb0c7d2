package libs;

import java.lang.Object;

public class CloneableBuffer extends CopyableBase implements Cloneable {

    public CloneableBuffer() {
        super(new MD5BasedDigest());
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        CloneableBuffer buf = (CloneableBuffer) super.clone();
        buf.digest = new MD5BasedDigest((MD5BasedDigest) digest);
        return buf;
    }

}

/*
 * Starts from an MD5Digest. A clone gets a new MD5Digest built from the original's, rather than
 * the same digest object.
 */
package libs;

import java.lang.Object;

public class CloneableBuffer extends BaseSettings implements Cloneable {

    public CloneableBuffer() {
        super(new MD5Digest());
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        CloneableBuffer buf = (CloneableBuffer) super.clone();
        buf.digest = new MD5Digest((MD5Digest) digest);
        return buf;
    }

}

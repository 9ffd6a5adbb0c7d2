package libs;

/**
 * The RIPEMD128 MessageDigest; a clone gets its own copy of the running digest.
 */
public class RipeMd128Digest extends BaseSettings implements Cloneable {

    public RipeMd128Digest() {
        super(new Ripemd128Digest());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        RipeMd128Digest copy = (RipeMd128Digest) super.clone();
        copy.digest = new Ripemd128Digest((Ripemd128Digest) digest);
        return copy;
    }
}

package libs;

/**
 * The RIPEMD160 MessageDigest; a clone gets its own copy of the running digest.
 */
public class CopyableMessage extends BaseSettings implements Cloneable {

    public CopyableMessage() {
        super(new Ripemd160Digest());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        CopyableMessage copy = (CopyableMessage) super.clone();
        copy.digest = new Ripemd160Digest((Ripemd160Digest) digest);
        return copy;
    }
}

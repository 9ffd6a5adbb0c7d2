package libs;

/** The Whirlpool MessageDigest service ("MessageDigest.WHIRLPOOL"). */
public class WhirlpoolDigest extends BaseSettings implements Cloneable {
    public WhirlpoolDigest() {
        super(new BcDigest(new org.bouncycastle.crypto.digests.WhirlpoolDigest()));
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        WhirlpoolDigest copy = (WhirlpoolDigest) super.clone();
        copy.digest = new BcDigest(new org.bouncycastle.crypto.digests.WhirlpoolDigest(
                (org.bouncycastle.crypto.digests.WhirlpoolDigest) ((BcDigest) digest).digest));
        return copy;
    }
}

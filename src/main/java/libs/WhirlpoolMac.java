package libs;

/** HMAC-Whirlpool ("Mac.HMACWHIRLPOOL"): a BufferedStream (HMAC) over a Whirlpool digest. */
public class WhirlpoolMac extends CipherBase2 {
    public WhirlpoolMac() {
        super((Digest4) new BufferedStream(new BcDigest(new org.bouncycastle.crypto.digests.WhirlpoolDigest())));
    }
}

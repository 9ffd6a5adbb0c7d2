package libs;

import org.bouncycastle.crypto.digests.MD2Digest;

/** HMAC-MD2 ("Mac.HMACMD2"): a BufferedStream (HMAC) over an MD2 digest. */
public class Md2HashMac extends CipherBase2 {
    public Md2HashMac() {
        super((Digest4) new BufferedStream(new BcDigest(new MD2Digest())));
    }
}

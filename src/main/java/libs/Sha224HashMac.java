package libs;

public class Sha224HashMac extends CipherBase2 {
    public Sha224HashMac() {
        // Each instance wraps its own new SHA-224 digest in a BufferedStream (HMAC).
        super((Digest4) new BufferedStream(new DsBuffer()));
    }
}

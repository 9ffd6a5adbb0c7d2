package libs;

public class RipeMd160Spi extends CipherBase2 {
    public RipeMd160Spi() {
        // Each instance wraps its own new RIPEMD-160 digest in a BufferedStream (HMAC).
        super((Digest4) new BufferedStream(new Ripemd160Digest()));
    }
}

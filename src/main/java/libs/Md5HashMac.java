package libs;

public class Md5HashMac extends CipherBase2 {
    public Md5HashMac() {
        // Each instance wraps its own new MD5 digest in a BufferedStream (HMAC).
        super((Digest4) new BufferedStream(new MD5Digest()));
    }
}

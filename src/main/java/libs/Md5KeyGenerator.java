package libs;

public class Md5KeyGenerator extends BaseHmacProvider {
    public Md5KeyGenerator() {
        // Size 128 matches MD5's 128-bit output.
        super("HMACMD5", 128, new SecureRandomParams());
    }
}

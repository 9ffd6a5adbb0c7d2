package libs;

public class XSalsa20KeyGenerator extends BaseHmacProvider {
    public XSalsa20KeyGenerator() {
        super("XSalsa20", 256, new SecureRandomParams());
    }
}

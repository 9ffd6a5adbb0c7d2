package libs;

public class Salsa20KeyGenerator extends BaseHmacProvider {
    public Salsa20KeyGenerator() {
        super("Salsa20", 128, new SecureRandomParams());
    }
}

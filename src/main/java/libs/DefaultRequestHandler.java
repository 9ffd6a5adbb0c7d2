package libs;

public class DefaultRequestHandler extends BaseList {
    public DefaultRequestHandler() {
        // Each instance gets a new Rfc3211WrapEngine over a new DefaultCipher, together with 8.
        super(new Rfc3211WrapEngine(new DefaultCipher()), 8);
    }
}

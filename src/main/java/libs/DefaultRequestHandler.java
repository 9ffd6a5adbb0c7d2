package libs;

public class DefaultRequestHandler extends BaseList {
    public DefaultRequestHandler() {
        // Each instance gets a new ElementTag over a new DefaultCipher, together with 8.
        super(new ElementTag(new DefaultCipher()), 8);
    }
}

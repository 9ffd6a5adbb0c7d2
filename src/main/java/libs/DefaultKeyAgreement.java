package libs;

public class DefaultKeyAgreement extends BaseSession2 {
    /**
     * Fixed setup: DefaultSerializer3, a BinaryWriter and tag byte 0.
     */
    public DefaultKeyAgreement() {
        super(new DefaultSerializer3(), new BinaryWriter(), (byte) 0);
    }
}

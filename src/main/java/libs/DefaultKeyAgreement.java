package libs;

public class DefaultKeyAgreement extends BaseSession2 {
    /**
     * Fixed setup: DefaultSerializer, a BinaryWriter and tag byte 0.
     */
    public DefaultKeyAgreement() {
        super(new DefaultSerializer(), new BinaryWriter(), (byte) 0);
    }
}

package libs;

/**
 * Builds a BaseSession2 from a new LtBuffer, a new BinaryWriter and selector byte 0.
 */
public class DefaultSessionFactory extends BaseSession2 {
    public DefaultSessionFactory() {
        super(new LtBuffer(), new BinaryWriter(), (byte) 0);
    }
}

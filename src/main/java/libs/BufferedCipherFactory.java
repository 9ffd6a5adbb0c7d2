package libs;

public class BufferedCipherFactory extends BaseList {

    public BufferedCipherFactory() {
        // Each instance builds its own Rfc3211WrapEngine over a new Wrapper2.
        super(new Rfc3211WrapEngine(new Wrapper2((byte) 0)), 8);
    }

}

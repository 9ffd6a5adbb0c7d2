package libs;

public class BufferedCipherFactory extends BaseList {

    public BufferedCipherFactory() {
        // Each instance builds its own ElementTag over a new Wrapper2.
        super(new ElementTag(new Wrapper2((byte) 0)), 8);
    }

}

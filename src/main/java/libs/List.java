package libs;

/**
 * A BaseCipher over a new AesEngine, using the constructor without extra parameters.
 */
public class List extends BaseCipher {
    public List() {
        super(new BufferConfig(new AesEngine()));
    }
}

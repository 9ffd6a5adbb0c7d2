package libs;

public class DefaultDecoder extends BaseCipher {
    public DefaultDecoder() {
        // The cipher is always a DefaultCipher inside a BufferConfig, with 64 passed to
        // BaseCipher.
        super(new BufferConfig(new DefaultCipher()), 64);
    }
}

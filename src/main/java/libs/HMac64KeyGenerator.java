package libs;

public class HMac64KeyGenerator
extends BaseCipher {
    public HMac64KeyGenerator() {
        // Each instance wraps a fresh CoreEngine in BufferConfig, passing 64 to BaseCipher.
        super(new BufferConfig(new CoreEngine()), 64);
    }
}

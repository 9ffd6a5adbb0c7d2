package libs;

public class Item extends BaseCipher {
    public Item() {
        // A BaseCipher over an AesEngine-backed BufferConfig with fixed parameters 2, 4, 256 and 16.
        super(new BufferConfig(new AesEngine()), 2, 4, 256, 16);
    }
}

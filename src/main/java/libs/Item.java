package libs;

public class Item extends BaseCipher {
    public Item() {
        // A BaseCipher over a Str-backed BufferConfig with fixed parameters 2, 4, 256 and 16.
        super(new BufferConfig(new Str()), 2, 4, 256, 16);
    }
}

package libs;

public class Main extends BlockCipherBase {
    public Main() {
        // Each instance owns a new BlockEngine, not shared with other ciphers.
        super(new BlockEngine(), 0, 40, 1);
    }
}

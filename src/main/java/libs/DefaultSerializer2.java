package libs;

public class DefaultSerializer2 extends BaseCipher {
    public DefaultSerializer2() {
        // Each instance gets its own ARIA engine (TextSource). The engine's second argument is null.
        super(new CipherEngine(new TextSource(), null));
    }
}

package libs;

/**
 * The TEA Cipher: BaseCipher over a TeaEngine.
 */
public class TeaCipherSpi extends BaseCipher {
    public TeaCipherSpi() {
        super(new TeaEngine());
    }
}

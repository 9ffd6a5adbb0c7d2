/*
 * Configures CipherEngine2 with a PolicyWrapper built from fixed converter settings, two default
 * sources and a padded form of the given cipher.
 */
package libs;

public class DefaultCipherEngine extends CipherEngine2 {
    public DefaultCipherEngine(StreamCipher cipherSource) {
        super(new PolicyWrapper(new ConverterPair((byte) 7, false), new ColorPalette(new DefaultSource()), new BufferedStream(new DefaultSource()), new PaddedBlockCipher(cipherSource)));
    }
}

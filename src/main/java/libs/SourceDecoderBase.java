/*
 * Cipher base that builds a new BaseEngine wrapped in an EngineWrapper for each instance.
 */
package libs;

public class SourceDecoderBase extends BaseCipher {

    public SourceDecoderBase() {
        super(new EngineWrapper(new BaseEngine()));
    }

}

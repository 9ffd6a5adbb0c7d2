package libs;

/**
 * The JCA objects from the installed providers, as the key readers and parameter generators
 * (ParamGeneratorBase, KeyPairProcessor) take them: CastHelper's CryptoProviderSource lookups.
 */
public class CryptoHelper extends CastHelper {
    public CryptoHelper() {
        super((byte) 9);
    }
}

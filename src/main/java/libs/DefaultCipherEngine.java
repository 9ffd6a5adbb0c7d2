package libs;

public class DefaultCipherEngine extends CipherEngine2 {
    /**
     * Only the cipher source varies; every other component is fixed here.
     */
    public DefaultCipherEngine(CipherSource cipherSource) {
        super(new PolicyWrapper(new ConverterPair((byte) 7, false), new DefaultAuth(new DefaultSource(), (byte) 7), new BufferedStream(new DefaultSource()), new CipherAdapter(cipherSource)));
    }
}

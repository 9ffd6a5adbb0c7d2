package libs;

/**
 * The SHACAL-2 ECB cipher service: a BaseCipher over the SHACAL-2 block engine (CipherVariant kind 1).
 */
public class FixedKeySpec extends BaseCipher {
	public static final int INITIAL_STATE = 0;
    public FixedKeySpec() {
        super(new CipherVariant((byte) 1));
    }
}

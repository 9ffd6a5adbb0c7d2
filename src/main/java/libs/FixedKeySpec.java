package libs;

/**
 * A BaseCipher fixed to a DocxValueConverter built with kind 8.
 */
public class FixedKeySpec extends BaseCipher {
	public static final int INITIAL_STATE = 0;
    public FixedKeySpec() {
        super(new DocxValueConverter((byte) 8));
    }
}

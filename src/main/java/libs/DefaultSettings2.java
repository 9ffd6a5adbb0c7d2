package libs;

/**
 * Non-final, so subclasses inherit these fixed BaseCipher arguments unchanged.
 */
public class DefaultSettings2 extends BaseCipher {

	public DefaultSettings2() {
		super(new BufferConfig(new Wrapper2((byte) 0)), 0, 5, 64, 8);
	}

}

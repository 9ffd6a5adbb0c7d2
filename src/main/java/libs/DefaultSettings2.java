package libs;

/**
 * Non-final, so subclasses inherit these fixed BufferBase arguments unchanged.
 */
public class DefaultSettings2 extends BufferBase {

	public DefaultSettings2() {
		super(new BufferConfig(new Wrapper2((byte) 0)), 0, 5, 64, 8);
	}

}

/*
 * BaseCipher subclass whose constructor supplies a MultiFunction built with 7; DEFAULT_VALUE is 0.
 */
package libs;

public class DefaultSettings3 extends BaseCipher {
	public static final int DEFAULT_VALUE;

	public DefaultSettings3() {
		super( new MultiFunction((byte)7) );
	}

	static {
		DEFAULT_VALUE = 0;
	}
}

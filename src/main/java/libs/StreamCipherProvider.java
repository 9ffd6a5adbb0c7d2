package libs;

public class StreamCipherProvider extends CipherBase2 {
	/**
	 * A CipherBase2 set up with a CMAC around DefaultCipher.
	 */
	public StreamCipherProvider() {
		super(new CMac(new DefaultCipher()));
	}
}

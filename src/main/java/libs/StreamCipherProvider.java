package libs;

public class StreamCipherProvider extends CipherBase2 {
	/**
	 * A CipherBase2 set up with a ProviderConfig around DefaultCipher.
	 */
	public StreamCipherProvider() {
		super(new ProviderConfig(new DefaultCipher()));
	}
}

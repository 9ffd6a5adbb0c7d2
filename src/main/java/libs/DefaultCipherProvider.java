package libs;

/** @noinspection unused*/
public class DefaultCipherProvider extends CipherBase2 {
	public DefaultCipherProvider() {
		// Passes a GmacMac over CipherEngine and Serpent (DefaultCipherVariant kind 0) to CipherBase2.
		super(new GmacMac(new CipherEngine(new DefaultCipherVariant((byte)0), null)));
	}
}

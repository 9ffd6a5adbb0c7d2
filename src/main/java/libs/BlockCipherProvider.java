package libs;

/** @noinspection unused*/
public class BlockCipherProvider extends CipherBase2 {
	public BlockCipherProvider() {
		// Passes a CBC-MAC over Wrapper2 kind 0, with 64, to CipherBase2.
		super(new CbcMac(new Wrapper2((byte)0), 64, null));
	}
}

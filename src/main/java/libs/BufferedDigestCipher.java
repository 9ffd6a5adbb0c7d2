/*
 * Passes a BufferedStream built over new RequestOptions up to CipherBase2 as its engine.
 */
package libs;

public class BufferedDigestCipher extends CipherBase2 {
	public BufferedDigestCipher() {
		super((CipherEngine) new BufferedStream(new RequestOptions()));
	}
}

/*
 * Builds the base cipher over a buffered stream on a FixedBuffer of 256.
 */
package libs;

public class BufferedCipherHolder extends CipherBase2 {
	
	public BufferedCipherHolder() {
		super(new BufferedStream(new FixedBuffer(256)));
	}
	
}

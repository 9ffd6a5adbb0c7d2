/*
 * A CipherBase2 built on a StreamCipherWrapper around a Wrapper2 made with byte 0.
 */
package libs;

public class Salsa20Engine extends CipherBase2 {
	public Salsa20Engine() {
		super(new StreamCipherWrapper(new Wrapper2((byte) 0)));
	}
}

/*
 * Names a Poly1305-RC6 provider on BaseHmacProvider, with argument 256.
 */
package libs;

public class Poly1305Rc6Cipher extends BaseHmacProvider {
	public Poly1305Rc6Cipher() { super("Poly1305-RC6", 256, (new KeyGeneratorSpec((byte) 1))); }
}

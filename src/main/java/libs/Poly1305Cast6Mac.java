/*
 * Passes BaseHmacProvider the name Poly1305-CAST6, 256 and a KeyGeneratorSpec.
 */
package libs;

public class Poly1305Cast6Mac extends BaseHmacProvider {

	public Poly1305Cast6Mac() {
		super("Poly1305-CAST6", //
				256, //
				new KeyGeneratorSpec((byte) 1));
	}
}

/*
 * Configures a BaseHmacProvider named "Poly1305-SM4" with 256 and KeyGeneratorSpec 1.
 */
package libs;

public class Poly1305Sm4Engine extends BaseHmacProvider {
    public Poly1305Sm4Engine() {
        super("Poly1305-SM4", 256, new KeyGeneratorSpec((byte) 1));
    }
}

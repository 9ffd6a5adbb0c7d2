/*
 * Registers a BaseHmacProvider named Poly1305-SEED, passing 256 and a KeyGeneratorSpec built from
 * byte 1 to its base.
 */
package libs;

public class Poly1305SeedCipher extends BaseHmacProvider {
    public Poly1305SeedCipher() {
        super("Poly1305-SEED", 256, new KeyGeneratorSpec((byte) 1));
    }
}

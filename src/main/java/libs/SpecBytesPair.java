/*
 * Pairs a Counter spec with a salt array, storing both references as given.
 */
package libs;

public final class SpecBytesPair {
    public final Counter spec;
    public final byte[] salt;

    public SpecBytesPair(Counter spec, byte[] salt) {
        this.spec = spec;
        this.salt = salt;
    }
}

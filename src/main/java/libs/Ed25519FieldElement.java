package libs;

/**
 * An element of the field of Curve25519 (integers mod 2^255 - 19) as ten signed limbs of 26 and
 * 25 bits in turn, least significant first (the ref10 layout TaggedWrapper.packPoint encodes).
 */
public final class Ed25519FieldElement {
    public final int[] limbs;

    public Ed25519FieldElement(int[] limbs) {
        if (limbs.length != 10) {
            throw new IllegalArgumentException("ten limbs expected");
        }
        this.limbs = limbs;
    }
}

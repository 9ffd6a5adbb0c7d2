/*
 * Provides SHA-3 on top of FixedBuffer for output sizes of 224, 256, 384 or 512 bits, and names
 * itself SHA3- followed by the size.
 */
package libs;

public final class Sha3Digest extends FixedBuffer {
    public Sha3Digest(int bitLength) {
        super(validBitLength(bitLength));
    }

    // checked before the superclass constructor runs
    private static int validBitLength(int bitLength) {
        // Any other size, such as 128, is reported through ErrorThrower with the size in the
        // message.
        switch (bitLength) {
            case 224:
            case 256:
            case 384:
            case 512:
                return bitLength;
            default:
                ErrorThrower.throwIllegalArgumentMessage(StringBuilders.surround("'bitLength' ", bitLength, " not supported for SHA-3"));
                throw null;
        }
    }

    public Sha3Digest(Sha3Digest source) {
        super(source);
    }

    @Override
    public final int doFinal(int length, byte[] out) {
        // Appends the two suffix bits from byte 2 before the base class finishes; these domain
        // bits separate SHA-3 output from SHAKE.
        appendSuffix(2L, 0, new byte[]{2});
        return super.doFinal(length, out);
    }

    @Override
    public final String getAlgorithmName() {
        // For example, 256 gives "SHA3-256".
        return "SHA3-" + this.bitLength;
    }
}

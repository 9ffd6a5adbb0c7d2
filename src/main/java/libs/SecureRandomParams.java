package libs;

import java.security.SecureRandom;

/**
 * Parameter spec for SecureRandom objects.
 */
public class SecureRandomParams {
    public SecureRandom random;

    public int length;

    public SecureRandomParams(final int length, final SecureRandom random) {
        this.random = random;
        this.length = length;
    }

    /**
     * This method allocates a new byte array of the specified size, and fills
     * it with random data using the {@link SecureRandom} object.
     * 
     * @return A new byte array filled with random data of the specified size.
     */
    public byte[] generateBytes() {
        // A length of zero gives an empty array, and a negative length throws
        // NegativeArraySizeException.
        final byte[] b = new byte[length];

        this.random.nextBytes(b);

        return b;
    }

    /**
     * Takes the SecureRandom instance from another SecureRandomParams and sets
     * the length to its length converted from bits to bytes. The SecureRandom
     * instance is shared, not copied.
     * 
     * @param params
     *            The parameters to copy from.
     */
    public void copyFrom(final SecureRandomParams params) {
        this.random = params.random;
        // Rounds bits up to whole bytes: 1 bit gives 1 byte, 256 bits give 32 and 257 bits give
        // 33.
        this.length = (params.length + 7) / 8;
    }

    public SecureRandomParams() {
    }

}

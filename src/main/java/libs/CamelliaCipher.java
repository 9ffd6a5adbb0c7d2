package libs;

/**
 * Camellia provider with a default key size of 256 bits.
 */
public class CamelliaCipher extends BaseHmacProvider {

    public CamelliaCipher(final int keyLength) {
        super("Camellia", keyLength, new SecureRandomParams());
    }

    /**
     * With no argument, the key length defaults to 256 bits.
     */
    public CamelliaCipher() {
        this(256);
    }

}

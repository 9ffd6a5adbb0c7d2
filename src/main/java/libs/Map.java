package libs;

/**
 * A PbeKeyFactory for the named scheme, with fixed arguments 3, 0, 128 and 128.
 */
public class Map extends PbeKeyFactory {
    public Map() {
        super("PBEWithMD5And128BitAES-CBC-OpenSSL", null, true, 3, 0, 128, 128);
    }
}

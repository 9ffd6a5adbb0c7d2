package libs;

/**
 * A PbeKeyFactory for the named scheme, with fixed arguments 2, 4, 192 and 128 handed to its
 * constructor.
 */
public class Link extends PbeKeyFactory {
    public Link() {
        super("PBEWithSHA256And192BitAES-CBC-BC", null, true, 2, 4, 192, 128);
    }
}

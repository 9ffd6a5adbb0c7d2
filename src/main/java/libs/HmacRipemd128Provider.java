/*
 * A BaseHmacProvider set up with the name HMACRIPEMD128, 128 and a new SecureRandomParams.
 */
package libs;

public class HmacRipemd128Provider extends BaseHmacProvider {

    public HmacRipemd128Provider() {
        super("HMACRIPEMD128", 128, new SecureRandomParams());
    }

}

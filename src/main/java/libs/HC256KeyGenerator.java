/*
 * Sets up the base class with algorithm name HC256, size 256 and fresh SecureRandomParams.
 */
package libs;

public class HC256KeyGenerator extends BaseHmacProvider {

    public HC256KeyGenerator() {
        super("HC256", 256, new SecureRandomParams());
    }

}

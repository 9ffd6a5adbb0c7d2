/*
 * Passes the name "Threefish-1024", size 1024 and fresh SecureRandomParams to the superclass.
 */
package libs;

public class Threefish1024Engine extends BaseHmacProvider {

    public Threefish1024Engine() {
        super("Threefish-1024", 1024, new SecureRandomParams());
    }

}

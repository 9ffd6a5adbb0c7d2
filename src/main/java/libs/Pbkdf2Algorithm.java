/*
 * A PBKDF2KeyFactory set up with the name "PBKDF2" and the value 5.
 */
package libs;

public class Pbkdf2Algorithm extends PBKDF2KeyFactory {

    public Pbkdf2Algorithm() {
        super("PBKDF2", 5);
    }

}

/*
 * Supplies CipherBase2 with a CMac built over a Cast6Engine.
 */
package libs;

public class CipherWrapper extends CipherBase2 {

    public CipherWrapper() {
        super(new CMac(new Cast6Engine()));
    }
}

/*
 * Supplies CipherBase2 with a CipherAdapter that wraps a Sha256Digest.
 */
package libs;

public class Sha256CipherBase extends CipherBase2 {
    public Sha256CipherBase() {
        super(new CipherAdapter(new Sha256Digest()));
    }
}

/*
 * Binds PbeKeyFactory to the SHA-1/RC2 PBE algorithm with fixed settings.
 */
package libs;

public class PbeSha1Rc2 extends PbeKeyFactory {
    public PbeSha1Rc2() {
        super("PBEwithSHA1andRC2", Constants.Context, true, 0, 1, 64, 64);
    }
}

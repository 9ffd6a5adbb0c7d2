/*
 * Configures the parent key factory with a fixed algorithm name, identifier constant and numeric
 * parameters.
 */
package libs;

public class PbeSha1Rc2Cipher extends PbeKeyFactory {
    public PbeSha1Rc2Cipher() {
        super("PBEwithSHAand128BitRC2-CBC", Constants.pbeWithShaAnd128BitRc2Cbc, true, 2,
                1, 128, 64);
    }
}

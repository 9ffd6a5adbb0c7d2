/*
 * Registers a password-based key factory named PBEwithMD2andRC2 by passing fixed settings to
 * PbeKeyFactory.
 */
package libs;

public class PbeMd2Rc2Provider extends PbeKeyFactory {
    public PbeMd2Rc2Provider() {
        super("PBEwithMD2andRC2", Constants.pbeMd2Rc2, true, 0, 5, 64, 64);
    }
}

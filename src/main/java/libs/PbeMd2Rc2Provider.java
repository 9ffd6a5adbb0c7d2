package libs;

/**
 * PBE cipher using an MD2 digest and RC2 in CBC mode.
 */
public class PbeMd2Rc2Provider extends PbeCipherBase {
    public PbeMd2Rc2Provider() {
        super("PBEwithMD2andRC2", CipherMode.CBC, true, 0, 5, 64, 64);
    }
}

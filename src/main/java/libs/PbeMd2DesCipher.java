/*
 * Sets up the parent key factory for PBEwithMD2andDES, using fixed numeric parameters.
 */
package libs;

public class PbeMd2DesCipher extends PbeKeyFactory {

    public PbeMd2DesCipher() {
        super("PBEwithMD2andDES", Constants.pbeMd2Des, true, 0, 5, 64, 64);

    }
}

/*
 * Key factory preset for PBEwithSHAandDES2Key-CBC using the shared digest constant.
 */
package libs;

public class PbeWithShaDes2KeyCipher extends PbkdfKeyFactory {
    public PbeWithShaDes2KeyCipher() {
        super("PBEwithSHAandDES2Key-CBC", Constants.DIGEST, true, 2, 1, 128, 64);
    }
}

/*
 * PbkdfKeyFactory set up for PBEwithMD5andDES with fixed numeric parameters.
 */
package libs;

public class PbeWithMd5AndDes extends PbkdfKeyFactory {
    public PbeWithMd5AndDes() {
        super("PBEwithMD5andDES", Constants.Map, true, 0, 0, 64, 64);
    }
}

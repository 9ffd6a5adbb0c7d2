/*
 * Configures the parent key factory for PBEwithSHA1andDES with its OID and fixed parameters.
 */
package libs;

public class PbeSha1DesCipher extends PbkdfKeyFactory {
    public PbeSha1DesCipher() {
        super("PBEwithSHA1andDES", Constants.pbeSha1DesOid, true, 0, 1, 64, 64);
    }
}

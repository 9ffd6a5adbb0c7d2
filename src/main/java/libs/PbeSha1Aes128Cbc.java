/*
 * Key factory named PBEWithSHA1And128BitAES-CBC-BC, configured entirely through the superclass
 * arguments.
 */
package libs;

public class PbeSha1Aes128Cbc extends PbeKeyFactory
{
    public PbeSha1Aes128Cbc()
    {
        super("PBEWithSHA1And128BitAES-CBC-BC", null, true, 2, 1, 128, 128);
    }
}

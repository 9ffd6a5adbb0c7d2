/*
 * Key factory named PBEWithSHA256And256BitAES-CBC-BC, configured entirely through the superclass
 * arguments.
 */
package libs;

public class PbeSha256Aes256Cbc extends PbeKeyFactory
{
    public PbeSha256Aes256Cbc()
    {
        super("PBEWithSHA256And256BitAES-CBC-BC", null, true, 2, 4, 256, 128);
    }
}

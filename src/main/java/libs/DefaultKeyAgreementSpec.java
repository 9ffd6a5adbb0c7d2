/*
 * RsaSignatureBase preset with the MD5 identifier, an MD5 digest and a BinaryWriter-backed writer.
 */
package libs;

public class DefaultKeyAgreementSpec extends RsaSignatureBase {
   public DefaultKeyAgreementSpec() {
      super(Constants.MD5_ID, new MD5Digest(), new WriterAdapter(new BinaryWriter()));
   }
}

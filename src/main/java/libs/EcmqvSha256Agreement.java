/*
 * Binds the name ECMQVwithSHA256CKDF to an MqvAgreement and a ColorPalette wrapping a
 * DefaultSerializer.
 */
package libs;

public class EcmqvSha256Agreement extends KdfGeneratorBase {


  public EcmqvSha256Agreement() {
    super("ECMQVwithSHA256CKDF", new MqvAgreement(),
             new ColorPalette(new DefaultSerializer()));
  }
}

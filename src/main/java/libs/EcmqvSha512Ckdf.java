/*
 * Fixes KdfGeneratorBase to ECMQVwithSHA512CKDF with an MqvAgreement and an LtBuffer-backed
 * ColorPalette.
 */
package libs;

public class EcmqvSha512Ckdf extends KdfGeneratorBase {
  public EcmqvSha512Ckdf() {
    super("ECMQVwithSHA512CKDF", new MqvAgreement(), new ColorPalette(new LtBuffer()));
  }
}

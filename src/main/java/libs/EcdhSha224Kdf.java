/*
 * Fixes KdfGeneratorBase to ECCDHwithSHA224KDF with an EcdhAgreement and a DsBuffer-backed
 * ColorPalette.
 */
package libs;

public class EcdhSha224Kdf extends KdfGeneratorBase {
  public EcdhSha224Kdf() {
    super("ECCDHwithSHA224KDF", new EcdhAgreement((byte) 1), new ColorPalette(new DsBuffer()));
  }
}

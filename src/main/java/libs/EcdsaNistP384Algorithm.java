/*
 * Configures the base ECDSA algorithm for the NIST P-384 curve with SHA-384 signatures.
 */
package libs;

public class EcdsaNistP384Algorithm extends EcdsaAlgorithm {

  public EcdsaNistP384Algorithm() {
    super("ecdsa-sha2-nistp384", "SHA384withECDSA", "secp384r1", "nistp384");
  }
}

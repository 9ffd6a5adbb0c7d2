/*
 * Fixes the RSA signature base to the sha512_224 algorithm, a FieldBuffer built with 224, and a
 * WriterAdapter over a new BinaryWriter.
 */
package libs;

public class DefaultCipherSetup extends RsaSignatureBase {
   public DefaultCipherSetup() {
      super(Algorithms.sha512_224, new FieldBuffer(224), new WriterAdapter(new BinaryWriter()));
   }
}

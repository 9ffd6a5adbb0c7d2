/*
 * Builds a CipherEngine2 on one fixed PolicyWrapper, combining a kind 7 ConverterPair with two
 * DefaultSource-backed parts.
 */
package libs;

public class WrappedRecordPolicy extends CipherEngine2 {
   public WrappedRecordPolicy() {
      super(new PolicyWrapper(new ConverterPair((byte)7, false), new ColorPalette(new DefaultSource()), new BufferedStream(new DefaultSource())));
   }
}

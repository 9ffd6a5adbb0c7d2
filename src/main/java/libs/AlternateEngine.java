/*
 * Presets EcIesCipher with a PolicyWrapper of new BasicStage, ColorPalette and BufferedStream
 * parts.
 */
package libs;

public class AlternateEngine extends EcIesCipher {
   public AlternateEngine() {
      super(new PolicyWrapper(new BasicStage((byte)0), new ColorPalette(new DefaultSource()), new BufferedStream(new DefaultSource())));
   }
}

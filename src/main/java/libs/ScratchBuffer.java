/*
 * Subclass that passes a fixed size of 512 to FixedSizeBase.
 */
package libs;

public class ScratchBuffer extends FixedSizeBase {

   public ScratchBuffer() {
      super(512);
   }
}

/*
 * Header record of the Null chunk type whose writeTo writes nothing.
 */
package libs;

public final class NoOpHandler extends HeaderRecord {
   public NoOpHandler() {
      super(ResChunkType.Null);
   }

   @Override
   public final void writeTo(LittleEndianWriter header) {
   }
}

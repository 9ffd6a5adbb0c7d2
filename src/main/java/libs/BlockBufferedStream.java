package libs;

public class BlockBufferedStream extends BaseCipher {
   /**
    * Takes no arguments. The base always gets a new BufferSource and the value 64.
    */
   public BlockBufferedStream() {
      super(new BufferConfig(new BufferSource()), 64);
   }
}

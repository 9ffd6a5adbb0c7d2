package libs;

public class BlockBufferedStream extends BaseCipher {
   /**
    * Takes no arguments. The base always gets CBC over a new Blowfish engine and the value 64.
    */
   public BlockBufferedStream() {
      super(new BufferConfig(new BlowfishCipher()), 64);
   }
}

package libs;

public class BlockCipherProvider2 extends CipherBase2 {
  public BlockCipherProvider2() {
    // The cast only succeeds if BufferedStream is a BlockCipherMode.
    super((BlockCipherMode) new BufferedStream(new DefaultSerializer()));
  }
}
